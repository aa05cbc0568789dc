/*
 * Hosts the Unity player as the activity's whole content view and sends the platform lifecycle,
 * configuration, activity-result and input events to the player, to the CW SDK singleton, or to
 * both. Public methods that each take a JSON string start SDK work: login, logout, role update,
 * account center, payment, customer service and two analytics events. Most of these hop onto the
 * main thread through the SDK's runner. The SDK listener is installed in onCreate and reports a
 * successful login as JSON to the Unity object GameMain. Every other override uses mUnityPlayer,
 * so onCreate must run first.
 */
package com.quatator.winter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.cw.sdk.CWSDK;
import com.cw.sdk.DefaultCWSDKListener;
import com.cw.sdk.PayParams;
import com.cw.sdk.RoleExtraData;
import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWAnalytics;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.plugin.CWPay;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.verify.UToken;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate; every lifecycle and input override dereferences it without a null
     * check.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        // Android requires window features to be requested before any content is set, so this
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The SDK is given the activity through init before its onCreate is forwarded and before
        // the listener is set; keep this order.
        CWSDK.getInstance().init(this);
        CWSDK.getInstance().onCreate();

        InitSDKListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newest intent instead of the launching
        // one.
        CWSDK.getInstance().onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        CWSDK.getInstance().onDestroy();
        // The player is shut down before the framework finishes destroying the activity.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The SDK is notified first and the player pauses last, after the framework's own pause
        // handling.
        CWSDK.getInstance().onPause();
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        CWSDK.getInstance().onResume();
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        CWSDK.getInstance().onStart();
        super.onStart();
        mUnityPlayer.start();
    }

    @Override
    protected void onRestart() {
        CWSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        CWSDK.getInstance().onStop();
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical level reaches the player; milder levels such as
        // TRIM_MEMORY_RUNNING_LOW are handled by super alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK sees every activity result before the framework does, so results from screens it
        // launched reach it.
        CWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The SDK's exit dialog decides; finishing here would close the game behind it.
        CWSDK.getInstance().onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK, then the framework, then the player see the new configuration, in that order.
        CWSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events (repeated keys or character strings) go straight to the player;
        // other key events take normal dispatch and then reach onKeyDown or onKeyUp, which also
        // inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The player's return value is passed through, so keys it does not consume report
        // unhandled.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    private void InitSDKListener() {
        // Only onAuthResult is overridden; every other SDK callback keeps the default behaviour.
        CWSDK.getInstance().setSDKListener(new DefaultCWSDKListener() {
            @Override
            public void onAuthResult(UToken token) {
                String tokenText = token.getToken();
                int userID = token.getUserID();
                Log.e("UnityPlayerActivity", "回调成功:" + userID);
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("Action", "Login");
                    // Code is fixed at 0, so with token "abc" and user 42 Unity receives
                    // {"Action":"Login","Code":0,"Token":"abc","UserID":42}. putOpt skips null
                    // values, so a null token drops the Token key.
                    json.putOpt("Code", 0);
                    json.putOpt("Token", tokenText);
                    json.putOpt("UserID", userID);
                } catch (JSONException e) {
                    // Even if building fails, whatever fields were added are still sent to Unity.
                    e.printStackTrace();
                }
                CallUnityFunction(json.toString());
            }
        });
    }

    /*
     * 登录SDK
     * */
    public void CWSDKLogin(final String json) {
        // The login UI is started on the main thread through the SDK rather than on the calling
        // thread.
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CWUser.getInstance().login();
            }
        });
    }

    /*
     * 登出SDK
     * */
    public void CWSDKLogout(final String json) {
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CWUser.getInstance().logout();
            }
        });
    }

    /*
     * 调用更新角色信息接口
     * */
    public void CWSDKUpdateRole(final String json) {
        // All nine keys are read eagerly on the calling thread; any missing or mistyped key
        // throws, and the whole update is skipped with only a printed stack trace.
        try {
            JSONObject jsonDataObj = new JSONObject(json);
            final String roleID = jsonDataObj.getString("RoleID");
            final String roleName = jsonDataObj.getString("RoleName");
            final int roleLevel = jsonDataObj.getInt("Level");
            final String cpChannelID = jsonDataObj.getString("ChannelID");
            final String serverID = jsonDataObj.getString("ServerID");
            final String serverName = jsonDataObj.getString("ServerName");
            final String society = jsonDataObj.getString("Society");
            final int power = jsonDataObj.getInt("Power");
            final int vip = jsonDataObj.getInt("Vip");

            CWSDK.getInstance().runOnMainThread(new Runnable() {
                public void run() {
                    // Arguments are positional and several are Strings, so reordering them would
                    // mislabel fields without any compile error.
                    CWSDK.getInstance().updateRole(new RoleExtraData(roleID, roleName, roleLevel, cpChannelID, serverID, serverName, society, power, vip));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 弹出账号中心
     * */
    public void CWSDKShowAccountCenter(final String json) {
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CWUser.getInstance().showAccountCenter();
            }
        });
    }

    /*
     * 支付
     * */
    public void CWSDKPay(final String json) {
        try {
            JSONObject jsonDataObj = new JSONObject(json);
            // Only these two fields are copied into PayParams; both keys must exist or the payment
            // is never started.
            final String orderID = jsonDataObj.getString("OrderID");
            final String productID = jsonDataObj.getString("ProductID");

            CWSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    PayParams params = new PayParams();
                    params.setOrderID(orderID);
                    params.setProductId(productID);
                    CWPay.getInstance().pay(params);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 新手引导
     * */
    public void CWSDKTutorial(final String json) {
        // Unlike the UI calls, this analytics call runs directly on the calling thread.
        CWAnalytics.getInstance().completeTutorial();
    }

    /*
     * 角色升级
     * */
    public void CWSDKLevelup(final String json) {
        try {
            JSONObject jsonDataObj = new JSONObject(json);
            // A missing Level key aborts before the log line and the levelup report.
            int level = jsonDataObj.getInt("Level");
            android.util.Log.v("winter debug ", "CWSDKLevelup level:" + level);
            CWAnalytics.getInstance().levelup(level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 弹出客服界面
     * */
    public void CWSDKShowService(final String json) {
        CWSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CWCustomService.getInstance().show();
            }
        });
    }

    private void CallUnityFunction(String resultMsg) {
        // UnitySendMessage calls the NativeCallBack method on the GameObject named GameMain with
        // the string, so renaming either on the Unity side stops delivery.
        UnityPlayer.UnitySendMessage("GameMain", "NativeCallBack", resultMsg);
    }
}
