/*
 * Shows a full-screen sign-in page built from the JSON string extra "loginData". decodeLoginData
 * fills static fields with message texts, agreement details and the ordered list of login type
 * ids. onCreate then shows an agreement dialog, logs in again with a cached "account", or lays out
 * up to four login buttons. Each button's ILoginContext reports back through success or failed.
 * success caches the result and returns it with result code 12315 before finishing; failed offers
 * cached accounts or a guest login, and guest logins use a device id kept in the "device" file.
 */
package com.cw.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cw.sdk.CWSDK;
import com.cw.sdk.R;
import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.user.ILoginActivityCallback;
import com.cw.sdk.user.ILoginCallback;
import com.cw.sdk.user.ILoginContext;
import com.cw.sdk.user.LoginContextCreatorUtils;
import com.cw.sdk.util.ContextUtils;
import com.cw.sdk.util.LoginTypeConstants;
import com.cw.sdk.util.SharedPreferencesUtils;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.agreement.AgreementDialog;
import com.cw.sdk.view.loading.KProgressHUD;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动框架登陆页面类
 */
public class SignInActivity  extends Activity implements ILoginCallback, View.OnClickListener {

    /**
     * 可用的登录方式
     */
    public static List<Integer> loginType = new ArrayList<Integer>();
    public static String loginErrorMessage; // 错误
    public static String bindMessage;// 绑定时的错误提示信息
    /**
     * Agreement version from the login data, or 0 when missing or not a number; onCreate compares
     * it with the locally saved version, and accepting the dialog saves it.
     */
    public static int agreementVersion = 0;

    // 协议相关
    public static String agreementName1;// 自定义协议1名称
    public static String agreementName2;// 自定义协议2名称
    public static String agreementName3;// 腾讯预留协议名称,暂 未使用
    public static String agreementUrl1;// 自定义协议1链接
    public static String agreementUrl2;// 自定义协议2链接
    public static String agreementUrl3;//腾讯预留协议链接,暂未使用
    /**
     * Holds the raw "agreementShowAble" string from decodeLoginData; only the exact value "1"
     * leads to the agreement check in onCreate.
     */
    private String agreementShowAble;//自定义协议是否展示
    /**
     * Every onActivityResult is forwarded to these listeners; registerActivityCallback keeps out
     * null and duplicates.
     */
    private List<ILoginActivityCallback> activityCallbacks = new ArrayList<>();
    /**
     * Updated by success and by both guest paths; it is static so getCurrentLoginType can read it
     * without an instance.
     */
    public static int currentLoginType = 0;//当前登录的方式
    private Gson gson = new Gson();

    private View guestBtn;
    private View serviceBtn;

    /**
     * Spinner shown when a login button is pressed; success, failed, prepareButtons, onStop and
     * the 5-second timer all hide it.
     */
    private KProgressHUD hud;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cw_login);
        // decodeLoginData reads the "data" object of this string; a missing or malformed value
        // makes decoding throw, and the catch (Exception) below handles that.
        String data = getIntent().getStringExtra("loginData");
        Log.d("CWSDK", "loginData:" + data);
        guestBtn = findViewById(R.id.loginBtn_guest);
        serviceBtn = findViewById(R.id.serviceBtn);
        guestBtn.setOnClickListener(this);
        serviceBtn.setOnClickListener(this);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // The TimerTask runs once, 5000 ms later, on the Timer's own thread, and hides the spinner
        // only if it is still showing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hud.isShowing()){
                    hud.dismiss();
                }
            }
        },5000);

        try {
            loginType = decodeLoginData(data);
            // The saved version defaults to 0. For example, saved 2 and received 3 shows the
            // dialog, while saved 3 and received 3 goes straight to the account check.
            Integer version = (Integer) SharedPreferencesUtils.getParam(this, "agreementVersion", 0);
            Log.d("CWSDK", "localAgreementVersion:" + version);
            Log.d("CWSDK", "agreementVersion:" + agreementVersion);
            // agreementShowAble is set only inside decodeLoginData, so decoding must run before
            // this check. If decoding throws first, the catch below offers the saved account or
            // the buttons.
            if (agreementShowAble.equals("1")){
                if (version == null || version < agreementVersion) {
                    AgreementDialog dialog = new AgreementDialog(this,agreementName1,agreementName2,agreementUrl1,agreementUrl2);
                    dialog.setClickListener(new AgreementDialog.OnClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Saving the received number keeps the dialog hidden until the login
                            // data carries a higher version.
                            SharedPreferencesUtils.setParam(SignInActivity.this, "agreementVersion", agreementVersion);
                            // In this branch the cached-account login waits until the agreement is
                            // accepted.
                            if (hasNoSavedAccount()) {
                                prepareButtons();
                            }
                        }
                    });
                    dialog.show();
                    // Buttons are laid out while the agreement dialog is still open. Accepting it
                    // may call prepareButtons a second time, which only sets the same views again.
                    // A single type is left to the acceptance, since prepareButtons starts its login.
                    if (loginType.size() != 1) {
                        prepareButtons();
                    }
                } else if (hasNoSavedAccount()) {
                    prepareButtons();
                }
            }else if (hasNoSavedAccount()){
                prepareButtons();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (hasNoSavedAccount()) {
                prepareButtons();
            }
        }
        // Logs the app's key hash on every creation of the page.
        Log.d("CWSDK", "KeyHash:"+ContextUtils.getKeyHash(this));
    }

    /**
     * Returns false when a cached "account" exists, after logging it in through success(). It
     * returns true only when there is no cache, and only then do callers show the buttons.
     */
    private boolean hasNoSavedAccount() {
        String lastAccountStr = FileUtils.read("account");
        if (!TextUtils.isEmpty(lastAccountStr)) {
            // For a cached guest, success first shows the guest notice dialog rather than
            // finishing at once.
            success(gson.fromJson(lastAccountStr, UserResult.class));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.loginBtn_guest) {

            //校验是否有缓存账号
            final String lastGuest = FileUtils.read("9");
            if (!TextUtils.isEmpty(lastGuest)) {
                final TipsDialog dialog = new TipsDialog(this, getString(R.string.cw_dialog_guest_user_last_account), false, true);
                dialog.setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Reusing the old guest copies it into "account" and returns it directly,
                        // bypassing success and so without the guest notice.
                        if (which == 1) {
                            //使用最近一次登出的登录方式
                            currentLoginType = LoginTypeConstants.LOGIN_GUEST;
                            FileUtils.save(lastGuest, "account");
                            Intent intent = new Intent();
                            intent.putExtra("userResult", gson.fromJson(lastGuest, UserResult.class));
                            setResult(12315, intent);
                            finish();
                        } else {
                            // Declining reuse warns that the old guest data will be lost;
                            // confirming that warning creates a new device id.
                            TipsDialog lostDialog = new TipsDialog(SignInActivity.this, getString(R.string.cw_dialog_guest_lost_account_information), false, true);
                            lostDialog.setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onClick(int which) {
                                    if (which == 1) {
                                        //生成新的设备号
                                        String localSaveDevice = FileUtils.read("device");
                                        String deviceID;

                                        if (!TextUtils.isEmpty(localSaveDevice)) {

                                            // An id longer than 32 characters carries a numeric
                                            // suffix after the first 32; for example, 32
                                            // characters plus "4" becomes the same 32 plus "5". An
                                            // id of 32 or fewer characters gets "1" appended.
                                            if (localSaveDevice.length() > 32) {
                                                int localId = Integer.parseInt(localSaveDevice.substring(32)) + 1;
                                                deviceID = localSaveDevice.substring(0, 32) + localId;
                                            } else {
                                                deviceID = localSaveDevice + "1";
                                            }

                                        } else {
                                            // With no saved id, this starts from the SDK device
                                            // id, the same value loginWithGuest would use.
                                            deviceID = CWSDK.getInstance().getCWDeviceID();
                                        }
                                        FileUtils.save(deviceID, "device");
                                        // loginWithGuest now reads the id saved just above, so the
                                        // new guest gets the new id.
                                        loginWithGuest();
                                    } else {
                                        // Closes the first dialog and leaves the page as it was.
                                        dialog.dismiss();
                                    }
                                }
                            });
                            lostDialog.show();
                        }
                    }
                });
                dialog.show();
            }else {
                loginWithGuest();
            }
        } else if (id == R.id.serviceBtn) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CWCustomService.getInstance().show();
                }
            });

        }
    }

    /**
     * List positions 0 to 3 map to loginBtn_1 through loginBtn_4, so types after the fourth get no
     * button.
     */
    private void prepareButtons() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Ends up holding the last button filled; with exactly one type, that is the
                // button for that type.
                View view = null;
                for (int i = 0; i < loginType.size(); ++i) {
                    switch (i) {
                        case 0:
                            view = findViewById(R.id.loginBtn_1);
                            setLoginButton(view,loginType.get(i));
                            break;
                        case 1:
                            view = findViewById(R.id.loginBtn_2);
                            setLoginButton(view,loginType.get(i));
                            break;
                        case 2:
                            view = findViewById(R.id.loginBtn_3);
                            setLoginButton(view,loginType.get(i));
                            break;
                        case 3:
                            view = findViewById(R.id.loginBtn_4);
                            setLoginButton(view,loginType.get(i));
                            break;
                    }
                }
                hud.dismiss();
                // With one type, the choice is skipped and its login starts; for example, a list
                // of [5] clicks loginBtn_1. Any other count, including an empty list, shows the
                // guest and service buttons instead.
                if (loginType.size() == 1 && view != null) {
                    view.callOnClick();
                } else {
                    guestBtn.setVisibility(View.VISIBLE);
                    serviceBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setLoginButton(View view,int type) {
        // The button is shown even when no ILoginContext exists for the type, but then it has no
        // background or click handler.
        view.setVisibility(View.VISIBLE);
        final ILoginContext loginContext = LoginContextCreatorUtils.getContextInstance(type);
        if (loginContext != null) {
            view.setBackground(ContextUtils.getStateListBgDrawable(this,loginContext.getNormalBgRes(),loginContext.getPressBgRes()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The spinner stays up until the login context calls success or failed on this
                    // activity.
                    hud.show();
                    loginContext.login(SignInActivity.this,SignInActivity.this);
                }
            });
        }
    }

    /**
     * 解析聚合数据
     */
    private List<Integer> decodeLoginData(String data) throws JSONException {
        // This local list shadows the static field; onCreate assigns the returned list to it.
        List<Integer> loginType = new ArrayList<Integer>();
        JSONObject jsonObject = new JSONObject(data);
        // A missing "data" key leaves dataObject null, so the next line throws and onCreate's
        // catch takes over.
        JSONObject dataObject = jsonObject.optJSONObject("data");
        loginErrorMessage = dataObject.optString("errorMsg");//错误信息提示
        bindMessage = dataObject.optString("bind_msg");//当前未绑定手机时提示的信息

        agreementName1 = dataObject.optString("agreementName1");//自定义协议名称
        agreementName2 = dataObject.optString("agreementName2");//自定义协议名称
        agreementName3 = dataObject.optString("agreementName3");//腾讯预留协议
        agreementUrl1 = dataObject.optString("agreementUrl1");//自定义协议链接
        agreementUrl2 = dataObject.optString("agreementUrl2");//自定义协议链接
        agreementUrl3 = dataObject.optString("agreementUrl3");//腾讯预留协议
        agreementShowAble = dataObject.optString("agreementShowAble");//协议是否展示
        try {
            // A missing version gives "" from optString, which fails to parse and falls back to 0.
            agreementVersion = Integer.parseInt(dataObject.optString("agreementVersion"));//协议版本号
        }catch (Exception e){
            agreementVersion = 0;
        }
        // For example, "1&3&&9" gives [1, 3, 9]. Empty pieces from doubled or trailing "&" are
        // skipped, and a non-numeric piece throws NumberFormatException, which onCreate catches.
        String loginTypes = dataObject.optString("type");//服务器配置的登录方式
        String[] split = loginTypes.split("&");
        for (String type : split) {
            if (!type.isEmpty()) {
                loginType.add(Integer.parseInt(type));
            }
        }
        return loginType;
    }

    @Override
    public void onBackPressed() {
        TipsDialog dialog = new TipsDialog(true,this,getString(R.string.cw_dialog_back_press));
        dialog.setClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // Confirming kills the whole process and exits, not just this page.
                if (which == 1) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }
        });
        dialog.show();


    }

    @Override
    public void success(final UserResult result) {
        hud.dismiss();
        // Saved twice: "account" holds the latest login of any type, and the type-named file holds
        // the latest login per type that loginWithLastAccount reads.
        FileUtils.save(new Gson().toJson(result),"account");
        FileUtils.save(new Gson().toJson(result),String.valueOf(result.getLoginType()));
        currentLoginType = result.getLoginType();
        // Guests must confirm a notice first; declining returns to the login buttons instead of
        // finishing.
        if (result.getLoginType() == LoginTypeConstants.LOGIN_GUEST) {
            TipsDialog dialog = new TipsDialog(this,getString(R.string.guest_notice_msg),false,true);
            dialog.setClickListener(new TipsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    if (which == 1) {
                        finishWithResult(result);
                    } else {
                        prepareButtons();
                    }
                }
            });
            dialog.show();
        } else {
            finishWithResult(result);
        }

    }

    private void finishWithResult(UserResult result) {
        Intent intent = new Intent();
        // The caller receives the Serializable UserResult under "userResult" with result code
        // 12315.
        intent.putExtra("userResult", result);
        setResult(12315, intent);
        finish();
    }


    @Override
    public void failed(LoginError error) {
        hud.dismiss();
        Log.d("CWSDK", new Gson().toJson(error));

        // A user cancel ends quietly and leaves the page as it is; any other error leads to a
        // fallback.
        if (!error.getErrorCode().equals(LoginError.Code_UserCancel)) {
            loginWithLastAccount(error.getLoginType());
        }
    }

    /**
     * 使用上次登录信息登录
     */
    private void loginWithLastAccount(int loginType) {

        // Fallback order is: the cached account for the failed type, then the general "account"
        // cache, then the error message with a guest option.
        final String typeOfAccount = FileUtils.read(String.valueOf(loginType));

        if (!TextUtils.isEmpty(typeOfAccount)) {
            TipsDialog dialog = new TipsDialog(this,getString(R.string.cw_dialog_login_failed_use_last),false,true);
            dialog.setClickListener(new TipsDialog.OnClickListener() {
                @Override
                public void onClick(int which) {
                    if (which == 1) {
                        finishWithResult(gson.fromJson(typeOfAccount, UserResult.class));
                    } else {
                        prepareButtons();
                    }
                }
            });
            dialog.show();

        } else {
            final String lastAccountStr = FileUtils.read("account");
            if (!TextUtils.isEmpty(lastAccountStr)) {
                TipsDialog dialog = new TipsDialog(this,getString(R.string.cw_dialog_login_failed_use_last),false,true);
                dialog.setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 1) {
                            finishWithResult(gson.fromJson(lastAccountStr, UserResult.class));
                        } else {
                            prepareButtons();
                        }
                    }
                });
                dialog.show();

            } else {
                // loginErrorMessage comes from the login data and is an empty string when the key
                // was absent.
                TipsDialog dialog = new TipsDialog(this,loginErrorMessage,false,true);
                dialog.setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == 1) {
                            loginWithGuest();
                        } else {
                            prepareButtons();
                        }
                    }
                });
                dialog.show();
            }
        }
    }

    private void loginWithGuest(){
        currentLoginType = LoginTypeConstants.LOGIN_GUEST;
        // The first guest login creates and stores the device id, so later guest logins reuse it
        // as openName, userNick and openID.
        String deviceId = FileUtils.read("device");
        if (TextUtils.isEmpty(deviceId)){
            deviceId = CWSDK.getInstance().getCWDeviceID();
            FileUtils.save(deviceId,"device");
        }
        success(new UserResult(LoginTypeConstants.LOGIN_GUEST,  deviceId, deviceId, deviceId));
    }

    public static int getCurrentLoginType(){
        return currentLoginType;
    }

    public void registerActivityCallback(ILoginActivityCallback callback){
        // Duplicates are detected with contains, so a callback equal to one already present is
        // ignored.
        if (callback != null && !activityCallbacks.contains(callback)){
            activityCallbacks.add(callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ILoginActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the transition on every finish from this page.
        overridePendingTransition(0,0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the spinner so it is not left showing when the page is no longer visible.
        if (hud.isShowing()){
            hud.dismiss();
        }
    }
}
