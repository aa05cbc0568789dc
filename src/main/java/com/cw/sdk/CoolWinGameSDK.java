/*
 * Connects the game client to the CWSDK core. initSDK reads notice, login-type and bind URLs plus
 * a price rate, then registers one listener and one activity-callback adapter with CWSDK. The
 * listener fetches notices on background threads after authentication and role updates, shows auth
 * error and link dialogs, and logs purchase and add-to-cart events with prices scaled by
 * defaultAmountRate. login() fetches login options off the main thread and starts SignInActivity
 * with request code 1. The adapter's onActivityResult forwards that result to CWSDK.onLoginResult
 * as JSON. Logout and back-press confirmation both end the process.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.cw.sdk.update.utils.KLog;
import com.cw.sdk.user.ILoginContext;
import com.cw.sdk.user.ILogoutCallback;
import com.cw.sdk.user.LoginContextCreatorUtils;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.verify.UToken;
import com.cw.sdk.view.BindDialog;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog;
import com.cw.sdk.view.notice.NoticeDialog;
import com.cw.sdk.view.notice.NoticeResponse;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.up.ads.UPAdsSdk;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * 在这里实现游戏客户端自己的登录/注销等方法
 **/
public class CoolWinGameSDK {

    /**
     * These URLs are read once in parseSDKParams and stay null until initSDK has run, so notice
     * requests, login() and getBindUrl all depend on initialization happening first.
     */
    private String getFirstNoticeUrl;
    private String getSecondNoticeUrl;
    private String getLoginTypeUrl;
    private String bindUrl;
    /**
     * Multiplier applied to item prices before they are logged as purchase or add-to-cart values;
     * it falls back to 1.0 when missing or zero.
     */
    private Double defaultAmountRate;

    /**
     * Created lazily by getInstance with a plain null check, so callers share one instance once it
     * exists.
     */
    private static CoolWinGameSDK gameSDK;
    private ICWSDKListener sdkListener = null;
    private ActivityCallbackAdapter activityCallback;
    /**
     * Set once the link dialog has been shown and never cleared in this class, so that dialog
     * appears at most once for the life of this instance.
     */
    private boolean isShow=false;
    /**
     * Created in init and fed every activity result by the adapter, so it is null until initSDK
     * has run.
     */
    public CallbackManager callbackManager;

    /**
     * Kept so logout can dismiss the account center dialog opened by showAccountCenter; it stays
     * null if that dialog was never opened.
     */
    private BindDialog bindDialog;

    private CoolWinGameSDK() {

    }


    public static CoolWinGameSDK getInstance() {
        if (gameSDK == null) {
            gameSDK = new CoolWinGameSDK();
        }
        return gameSDK;
    }


    /**
     * 读取SDK参数并初始化，只执行一次
     **/
    void initSDK(SDKParams sdkParams) {
        // isInit is set before parsing, so if parseSDKParams or init throws, later calls still
        // return here and initialization is not retried.
        if (isInit) return;
        isInit = true;
        parseSDKParams(sdkParams);
        init();
    }

    private void parseSDKParams(SDKParams sdkParams) {
        getFirstNoticeUrl = sdkParams.getString("get_first_notice_url");
        getSecondNoticeUrl = sdkParams.getString("get_second_notice_url");
        getLoginTypeUrl = sdkParams.getString("get_login_type_url");
        bindUrl = sdkParams.getString("bind_account_url");

        // The rate comes from the global CWSDK parameters, not from the sdkParams argument. A null
        // or 0 value becomes 1.0, so a price of 4.99 is logged as 4.99.
        defaultAmountRate = CWSDK.getInstance().getSDKParams().getDouble("default_amount_rate");
        if (defaultAmountRate == null || defaultAmountRate == 0) {
            defaultAmountRate = 1.0;
        }
    }

    private boolean isInit = false;

    private void init() {
        // This must exist before the activity callback below forwards results to it.
        callbackManager = CallbackManager.Factory.create();

        // A listener set earlier is kept. Otherwise this anonymous subclass overrides only the
        // role update, auth, pay and add-to-cart callbacks, and the rest stay no-ops.
        if (sdkListener == null) {
            sdkListener = new DefaultCWSDKListener() {
                @Override
                public void onUpdateRole(final RoleExtraData roleInfo) {
                    Log.d("CWSDK", "updateRole() called :" + new Gson().toJson(roleInfo));
                    // The notice request is blocking network I/O, so it runs on a new thread, and
                    // the dialog is then posted back to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the first notice request sent after auth, this one also
                            // carries role ID, name, level and server ID.
                            Map paramMap = new HashMap();
                            try {
                                paramMap.put("deviceID", CWSDK.getInstance().getCWDeviceID());
                                paramMap.put("userID", "" + CWSDK.getInstance().getUToken().getUserID());
                                paramMap.put("appID", "" + CWSDK.getInstance().getAppID());
                                paramMap.put("channelID", "" + CWSDK.getInstance().getCurrChannel());
                                paramMap.put("roleID", roleInfo.getRoleID());
                                paramMap.put("roleName", roleInfo.getRoleName());
                                paramMap.put("roleLevel", "" + roleInfo.getRoleLevel());
                                paramMap.put("serverID", roleInfo.getServerID());
                                String secondNoticeResponse = CWHttpUtils.httpPost(getSecondNoticeUrl, paramMap);

                                KLog.Companion.d("secondNoticeResponse=" + secondNoticeResponse);
                                // Gson returns null for an empty or null body, and that case or a
                                // response without data skips the dialog. Malformed JSON throws
                                // into the catch below.
                                final NoticeResponse noticeResponse = new Gson().fromJson(secondNoticeResponse, NoticeResponse.class);

                                final Activity activity = CWSDK.getInstance().getContext();
                                if (noticeResponse != null && noticeResponse.getData() != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new NoticeDialog(activity, noticeResponse.getData()).show();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }


                @Override
                public void onAuthResult(final UToken accessToken) {
                    try {
                        //如果验证错误，弹出提示框，然后退出sdk
                        if (accessToken.getState() != 1) {
                            String message = accessToken.getMsg();
                            if (!TextUtils.isEmpty(message)) {
                                AlertDialog errorDialog = new AlertDialog.Builder(CWSDK.getInstance().getContext())
                                        .setCancelable(false)
                                        .setMessage(message)
                                        .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Confirming finishes the current activity and exits
                                                // the process with status 0.
                                                CWSDK.getInstance().getContext().finish();
                                                System.exit(0);
                                            }
                                        })
                                        .setNegativeButton(R.string.cw_contact_service, null).create();
                                errorDialog.show();
                                // The button is fetched after show() because AlertDialog creates
                                // its buttons only then. Setting a listener on the view replaces
                                // the dialog's own handler, so opening customer service leaves the
                                // error dialog open.
                                Button negativeButton = errorDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CWCustomService.getInstance().show();
                                    }
                                });
                            }
                        }

                        // 因为extension是服务器那边返回的网址链接，所以这里需要做出判断
                        if (accessToken.getExtension() != null && accessToken.getExtension().startsWith("http")){
                            // Here the username field carries the dialog text and the user ID
                            // field carries the forced flag. Boolean.parseBoolean yields true only
                            // for "true" in any letter case, so null or other text means not
                            // forced.
                            final String message = accessToken.getSdkUsername() != null ? accessToken.getSdkUsername() : "";
                            final boolean isForced = Boolean.parseBoolean(accessToken.getSdkUserID());

                            if (!TextUtils.isEmpty(message) && !isShow) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CWSDK.getInstance().getContext())
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.apk_pay_confirm, null);

                                // A forced link gets no cancel button, and because the dialog is
                                // not cancelable the user can only press confirm.
                                if (!isForced) {
                                    builder.setNegativeButton(R.string.apk_pay_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                AlertDialog linkDialog = builder.create();
                                linkDialog.show();
                                Button confirmButton = linkDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                                // As with the error dialog, replacing the button's listener keeps
                                // the dialog open after the link is launched with ACTION_VIEW, so
                                // a forced link cannot be dismissed.
                                confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Uri uri = Uri.parse(accessToken.getExtension());
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        CWSDK.getInstance().getContext().startActivity(intent);
                                    }
                                });
                                isShow = true;
                            }
                        }

                        // After every auth result, valid or not, the first notice is requested
                        // with device, user, app and channel IDs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map paramMap = new HashMap();
                                try {
                                    paramMap.put("deviceID", CWSDK.getInstance().getCWDeviceID());
                                    paramMap.put("userID", "" + CWSDK.getInstance().getUToken().getUserID());
                                    paramMap.put("appID", "" + CWSDK.getInstance().getAppID());
                                    paramMap.put("channelID", "" + CWSDK.getInstance().getCurrChannel());

                                    String firstNoticeResponse = CWHttpUtils.httpPost(getFirstNoticeUrl, paramMap);

                                    KLog.Companion.d("firstNoticeResponse=" + firstNoticeResponse);
                                    final NoticeResponse noticeResponse = new Gson().fromJson(firstNoticeResponse, NoticeResponse.class);

                                    final Activity activity = CWSDK.getInstance().getContext();
                                    if (noticeResponse != null && noticeResponse.getData() != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new NoticeDialog(activity, noticeResponse.getData()).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayResult(PayResult payResult) {
                    PayParams payParams = null;
                    try {
                        // Purchase details are parsed from the result's extension JSON. If parsing
                        // fails, payParams stays null and no event is logged.
                        payParams = new Gson().fromJson(payResult.getExtension(), PayParams.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (payParams != null) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(CWSDK.getInstance().getContext());

                        Log.d("FB", "onPayResult");
                        // The logged value is price times defaultAmountRate, so a price of 2.0
                        // with a rate of 0.5 gives 1.0. An empty currency code falls back to
                        // "USD", and Currency.getInstance throws on an unknown code.
                        logger.logPurchase(BigDecimal.valueOf((payParams.getPrice()) * defaultAmountRate), Currency.getInstance(TextUtils.isEmpty(payParams.getCurrencyCode()) ? "USD" : payParams.getCurrencyCode()));
                    }
                }

                @Override
                public void onAddedToCart(PayParams payParams) {
                    //加入购物车
                    try {
                        Log.d("FB", "onAddedToCart");
                        AppEventsLogger logger = AppEventsLogger.newLogger(CWSDK.getInstance().getContext());
                        Bundle paramBundle = new Bundle();
                        paramBundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,
                                TextUtils.isEmpty(payParams.getCurrencyCode()) ? "USD" : payParams.getCurrencyCode());
                        paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, payParams.getProductName());
                        paramBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, payParams.getProductId());
                        // This uses the same scaling and USD fallback as onPayResult, with product
                        // name and ID attached as content type and content ID.
                        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, (payParams.getPrice()) * defaultAmountRate, paramBundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // The listener is registered on every init; the null check above only decides whether a
        // new one is created.
        CWSDK.getInstance().setSDKListener(sdkListener);

        if (activityCallback == null) {
            activityCallback = new ActivityCallbackAdapter() {

                @Override
                public void onResume() {
                    // Forwards host activity resume and pause to UPAdsSdk.
                    UPAdsSdk.onApplicationResume();
                }

                @Override
                public void onPause() {
                    UPAdsSdk.onApplicationPause();
                }

                @Override
                public void onBackPressed() {
                    TipsDialog tipsDialog = new TipsDialog(true, CWSDK.getInstance().getContext(), CWSDK.getInstance().
                            getContext().getString(R.string.cw_dialog_back_press));
                    tipsDialog.setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Only a click reported as which == 1 ends the process; any other
                            // value does nothing here.
                            if (which == 1) {
                                // Kills the process by PID, then calls System.exit(0); no further
                                // cleanup runs.
                                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                                System.exit(0);      //常规java、C#的标准退出法，返回值为0，代表正常退出"
                            }
                        }
                    });
                    tipsDialog.show();
                }

                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Log.d("CWSDK", "onActivityResult Called -> requestCode" + requestCode + " resultCode" + resultCode);

                    // Request code 1 matches the one login() uses to start SignInActivity. Only
                    // with result code 12315 is the result treated as a login, and data must then
                    // carry a "userResult" extra.
                    if (requestCode == 1 && resultCode == 12315) {
                        UserResult userResult = (UserResult) data.getSerializableExtra("userResult");
                        // The app's version code and package name are added before the result is
                        // sent to CWSDK as JSON.
                        userResult.setVersion(getVersionCode(CWSDK.getInstance().getContext()) + "");
                        userResult.setApplicationID(CWSDK.getInstance().getContext().getPackageName());
                        CWSDK.getInstance().onLoginResult(new Gson().toJson(userResult));
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    // Every result, login or not, is also passed to the Facebook callback manager
                    // so Facebook SDK flows started from this activity receive their results.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            };
            // The adapter is registered only when it is created here; an adapter that already
            // existed is not registered again.
            CWSDK.getInstance().setActivityCallback(activityCallback);
        }
    }

    /**
     * 调用SDK登录，1秒内重复调用会被忽略
     */
    private long time;

    public void login() {
        // time starts at 0, so the first call always passes. A call 600 ms after the last accepted
        // one is dropped, while one 1000 ms or more later goes through.
        if (System.currentTimeMillis() - time < 1000) {
            Log.d("CWSDK", "login to fast");
            return;
        }
        time = System.currentTimeMillis();

        // The login-type lookup is a blocking HTTP GET, so it runs off the main thread and only
        // the activity launch is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String response = CWHttpUtils.httpGet(getGetLoginTypeUrl(), new HashMap<String, String>() {
                    {
                        put("appID", "" + CWSDK.getInstance().getAppID());
                        put("channelID", "" + CWSDK.getInstance().getCurrChannel());
                        // appBuild is the numeric version code (0 if unavailable) and appVersion
                        // is the package name.
                        put("appBuild", getVersionCode(CWSDK.getInstance().getContext()) + "");
                        put("appVersion", CWSDK.getInstance().getContext().getPackageName());
                    }
                });

                CWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = CWSDK.getInstance().getContext();
                        Intent intent = new Intent(activity, SignInActivity.class);
                        // The raw response string is handed to SignInActivity unparsed.
                        intent.putExtra("loginData", response);
                        // Request code 1 is what the adapter's onActivityResult checks for, and
                        // overridePendingTransition(0, 0) turns off the transition animation.
                        activity.startActivityForResult(intent, 1);
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }).start();


    }

    /**
     * 客户端注销，确认后退出应用
     */
    public void logout() {
        Log.d("CWSDK", "CoolWinGameSDK logout called");
        new AlertDialog.Builder(CWSDK.getInstance().getContext())
                .setMessage(R.string.cw_dialog_logout_information)
                .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                //有可能 登陆的不是 谷歌 登陆方式
                ILoginContext instance = LoginContextCreatorUtils.getContextInstance(SignInActivity.getCurrentLoginType());
                if (instance != null)
                    instance.logout(new ILogoutCallback() {
                        @Override
                        public void logout() {
                            // Saving an empty string under "account" clears the stored account
                            // before CWSDK is told of the logout and the process ends.
                            FileUtils.save("", "account");
                            CWSDK.getInstance().onLogout();
                            restartApplication();
                            dialog.dismiss();
                            if (null != bindDialog) bindDialog.dismiss();
                        }
                    });
                else {
                    restartApplication();
                }
            }

        }).show();
    }

    /**
     * Ends the process with System.exit(0); no relaunch is started here.
     */
    private void restartApplication() {
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    void showAccountCenter() {
        try {
            // The dialog is built from SignInActivity's static bind message, login type list and
            // current login type. Any Throwable during construction or show is printed, and no
            // dialog appears.
            bindDialog = new BindDialog(CWSDK.getInstance().getContext(), SignInActivity.bindMessage, SignInActivity.loginType, SignInActivity.loginType.indexOf(SignInActivity.currentLoginType));
            bindDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void showShareUI() {
        String url = CWSDK.getInstance().getSDKParams().getString("share_url");
        String title = CWSDK.getInstance().getSDKParams().getString("share_title");

        // With a url the shared text is the url. Without one it is the fallback sentence. When the
        // title is empty, the chooser is titled with the prompt text instead.
        String text = TextUtils.isEmpty(url) ? "Come play this game with me." : url;
        String shareTitle = TextUtils.isEmpty(title) ? "Please select an app" : title;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user to pick a target app for each share.
        Intent shareIntent = Intent.createChooser(sendIntent, shareTitle);
        CWSDK.getInstance().getContext().startActivity(shareIntent);
    }

    /**
     * 显示用户条款
     */
    void showUserTerms() {
        // The dialog is created through runOnMainThread, so this can be called from any thread.
        // The URL comes from SignInActivity's static agreementUrl1.
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AgreementContentWebViewDialog(CWSDK.getInstance().getContext(), SignInActivity.agreementUrl1).show();
            }
        });
    }

    /**
     * 显示隐私政策
     **/
    void showPrivacyPolicy() {
        // Same pattern as showUserTerms, using agreementUrl2.
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AgreementContentWebViewDialog(CWSDK.getInstance().getContext(), SignInActivity.agreementUrl2).show();
            }
        });
    }

    void showRefundPolicy() {
        // Same pattern as showUserTerms, using agreementUrl3.
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                new AgreementContentWebViewDialog(CWSDK.getInstance().getContext(), SignInActivity.agreementUrl3).show();
            }
        });
    }

    /**
     * Returns 0 when the package info could not be read.
     */
    private static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    /**
     * Any exception from the package manager is printed and yields null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Null until initSDK has read bind_account_url.
     */
    public String getBindUrl() {
        return bindUrl;
    }

    private String getGetLoginTypeUrl() {
        return getLoginTypeUrl;
    }

}
