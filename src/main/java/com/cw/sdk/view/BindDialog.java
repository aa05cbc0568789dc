/*
 * Shows a dialog that binds the signed-in account to another login method. The constructor fills
 * up to four buttons from loginTypes. Tapping one records its position in currentIndex and starts
 * that method's login, with this dialog as the ILoginCallback. On success, a background thread
 * sends the original user token and the new method's credentials to the bind URL. Back on the main
 * thread it either saves the result and repaints the buttons or shows a failure toast. The bonus
 * helper is started in the constructor and recycled in dismiss.
 */
package com.cw.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.sdk.CWSDK;
import com.cw.sdk.CoolWinGameSDK;
import com.cw.sdk.R;
import com.cw.sdk.bonus.BonusApi;
import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.ui.LoginError;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.cw.sdk.user.ILoginCallback;
import com.cw.sdk.user.ILoginContext;
import com.cw.sdk.user.LoginContextCreatorUtils;
import com.cw.sdk.util.BackgroundUtil;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.utils.FileUtils;
import com.cw.sdk.view.loading.KProgressHUD;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindDialog extends Dialog implements ILoginCallback, View.OnClickListener {

    /**
     * Login type codes in button order; position i drives slot btnArr[i].
     */
    private final List<Integer> loginTypes;
    /**
     * Field initializers run after the Dialog constructor, so getContext() is already valid here;
     * initBonus and recycleBonus bracket the dialog's life.
     */
    private BonusApi mBonusApi = new BonusApi(getContext());
    /**
     * Position in loginTypes of the selected method, not a type code; the button at this position
     * is drawn selected and disabled.
     */
    private int currentIndex;
    private final View itemView;
    /**
     * Spinner hidden after every bind attempt, whether it succeeds, fails or throws.
     */
    private KProgressHUD hud;

    /**
     * Button slots in display order; only four exist, so loginTypes entries past index 3 get no
     * button.
     */
    private int[] btnArr = new int[]{R.id.bindBtn_1, R.id.bindBtn_2, R.id.bindBtn_3, R.id.bindBtn_4};

    @SuppressLint("InflateParams")
    public BindDialog(@NonNull Context context, String message, List<Integer> loginTypes, int selectType) {
        super(context, R.style.CustomDialog);
        mBonusApi.initBonus();

        this.loginTypes = loginTypes;
        this.currentIndex = selectType;
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        // Inflated without a parent, so the root's layout params are dropped and the window size
        // comes from show().
        itemView = LayoutInflater.from(context).inflate(R.layout.view_bind, null);
        View closeButton = itemView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        TextView bindMsgTV = itemView.findViewById(R.id.bindMsg);
        bindMsgTV.setText(message);
        itemView.findViewById(R.id.logoutBtn).setOnClickListener(this);
        // Each of the first four login types makes its slot visible and clickable; the switch
        // ignores later positions.
        for (int i = 0; i < loginTypes.size(); i++) {
            switch (i) {
                case 0:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_1), loginTypes.get(i));
                    break;
                case 1:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_2), loginTypes.get(i));
                    break;
                case 2:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_3), loginTypes.get(i));
                    break;
                case 3:
                    setLoginButton(itemView.findViewById(R.id.bindBtn_4), loginTypes.get(i));
                    break;
            }
        }
        setContentView(itemView);
        // Initial state: selectType is used as a position. With selectType 1 the second button is
        // disabled and gets the selected background, while the others get the normal one. Slots
        // without a login type only get their enabled flag set.
        for (int i = 0; i < btnArr.length; i++) {
            ImageView btn = itemView.findViewById(btnArr[i]);
            btn.setEnabled(selectType != i);
            if (loginTypes.size() > i) {
                ILoginContext loginContext = LoginContextCreatorUtils.getContextInstance(loginTypes.get(i));
                if (loginContext != null) {
                    BackgroundUtil.setBackground(getContext(), btn, selectType != i ? loginContext.getNormalBgRes() : loginContext.getSelectBgRes());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close goes through the overridden dismiss, which also recycles the bonus helper.
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.logoutBtn) {
            Log.d("CWSDK", "logout click currentIndex:" + currentIndex);
            if (currentIndex == -1) {
                CWUser.getInstance().logout();
            } else {
                CWUser.getInstance().logout();
            }
        }
    }

    /**
     * Starts the login of the method at currentIndex; its result arrives through success or failed
     * below.
     */
    private void refreshBindState() {
        ILoginContext loginContext = LoginContextCreatorUtils.getContextInstance(loginTypes.get(currentIndex));
        if (loginContext != null) {
            loginContext.login(this, CWSDK.getInstance().getContext(),
                    CoolWinGameSDK.getInstance().callbackManager);
        }
    }

    private void setLoginButton(View loginBtn, final int loginType) {
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf returns the first position of this type, so a duplicated type always
                // maps to its first button.
                currentIndex = loginTypes.indexOf(loginType);
                refreshBindState();
            }
        });
    }

    @Override
    public void show() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenHeight = size.y;
                int screenWidth = size.x;
                boolean isPortrait = getContext().getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                // Portrait uses 90% of the width and 75% of the height, landscape 75% of both; a
                // 1080x1920 portrait screen gives a 972x1440 window.
                if (isPortrait) {
                    lp.width = (int) (screenWidth * 0.9);
                    lp.height = (int) (screenHeight * 0.75);
                } else {
                    lp.width = (int) (screenWidth * 0.75);
                    lp.height = (int) (screenHeight * 0.75);
                }
            }
            // Attributes are applied before super.show so the window opens at this size.
            dialogWindow.setAttributes(lp);
        }
        super.show();
    }

    @Override
    public void success(final UserResult result) {
        Log.d("CWSDK", "success:" + result.getLoginType());
        // The bind request runs on its own thread because Android forbids network calls on the
        // main thread; every view or toast change is posted back with runOnMainThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    // The original account comes from the current SDK token, and the target from
                    // the new login's result.
                    params.put("appID", CWSDK.getInstance().getAppID() + "");
                    params.put("channelID", CWSDK.getInstance().getCurrChannel() + "");
                    params.put("originalUserToken", CWSDK.getInstance().getUToken().getToken());
                    params.put("originalUserID", CWSDK.getInstance().getUToken().getUserID() + "");

                    params.put("targetUserType", result.getLoginType() + "");
                    params.put("targetOpenID", result.getOpenID());
                    params.put("targetOpenName", result.getOpenName());
                    params.put("targetAccessToken", result.getAccess_token());
                    String httpResponse = CWHttpUtils.httpGet(CoolWinGameSDK.getInstance().getBindUrl(), params);
                    JSONObject object = new JSONObject(httpResponse);
                    // A missing state reads as 0 and falls into the generic failure branch.
                    int state = object.optInt("state");
                    if (state == 1) {
                        Log.d("CWSDK", "save account");
                        // The result is stored as JSON under "account" and under its own login
                        // type, then the file of the previously current type is blanked. That
                        // clear must run before currentLoginType is overwritten, since it reads
                        // the old value.
                        FileUtils.save(new Gson().toJson(result), "account");
                        FileUtils.save(new Gson().toJson(result), String.valueOf(result.getLoginType()));
                        FileUtils.save("", String.valueOf(SignInActivity.currentLoginType));
                        SignInActivity.currentLoginType = result.getLoginType();
                        CWSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("CWSDK", "bind success,refresh btn");
                                Toast.makeText(getContext(), R.string.cw_toast_bind_success, Toast.LENGTH_SHORT).show();
                                // Repaints buttons against currentIndex, which the tapped button
                                // set before login began.
                                for (int i = 0; i < loginTypes.size(); i++) {
                                    ImageView imageView = itemView.findViewById(btnArr[i]);
                                    imageView.setEnabled(currentIndex != i);
                                    ILoginContext loginContext = LoginContextCreatorUtils.getContextInstance(loginTypes.get(i));
                                    if (loginContext != null) {
                                        BackgroundUtil.setBackground(getContext(), imageView, currentIndex != i
                                                ? loginContext.getNormalBgRes() : loginContext.getSelectBgRes());
                                    }
                                }
                            }
                        });
                    } else if (state == 15) {
                        CWSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // State 15 names the target login method in the message via its
                                // context's getName.
                                ILoginContext context = LoginContextCreatorUtils.getContextInstance(result.getLoginType());
                                String name = context.getName();
                                Toast.makeText(getContext(), getContext()
                                        .getString(R.string.cw_toast_bind_failed_exist, name), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        CWSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.cw_toast_bind_failed_contact_cs, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network, JSON or other exceptions all end in the try-again toast.
                    e.printStackTrace();
                    CWSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // Runs after every branch, including the exception path, so the spinner is always
                // hidden.
                CWSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("CWSDK", "dismiss called");
                        hud.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void failed(LoginError error) {
        Log.d("CWSDK", "bind failed");
        // Login itself failed, so no bind request is sent; the toast and the spinner dismissal are
        // posted to the main thread.
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show();
                hud.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // The bonus helper is recycled on every dismiss, including the close button.
        super.dismiss();
        mBonusApi.recycleBonus();
    }
}
