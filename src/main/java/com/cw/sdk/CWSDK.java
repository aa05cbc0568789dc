/*
 * Keeps the process-wide SDK state in one lazily built singleton and routes calls between the game
 * and the plugins. The Application class calls setApplication first so the params load early. init
 * then records the game activity and starts the user, pay, analytics and customer-service plugins
 * a single time. Listeners and activity callbacks sit in copy-on-write lists that every dispatch
 * method walks in registration order. onLoginResult is the path that leaves the main thread: it
 * posts the login data for server verification and hands the resulting token back on the main
 * thread.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cw.sdk.log.Log;
import com.cw.sdk.plugin.CWAnalytics;
import com.cw.sdk.plugin.CWCustomService;
import com.cw.sdk.plugin.CWPay;
import com.cw.sdk.plugin.CWUser;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.utils.DeviceUtils;
import com.cw.sdk.verify.UToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's central singleton: holds the application, the game activity, the SDK params and the
 * login state, and passes lifecycle events and results to every registered callback and listener.
 */
public class CWSDK {

    private static final String TAG = "CWSDK";
    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * building two instances.
     */
    private static CWSDK instance;

    private Application application;
    /**
     * The activity from the latest init call; each init replaces it, so it follows a recreated
     * game activity.
     */
    private Activity context;
    private SDKParams sdkParams;
    private String cwDeviceID;
    private UToken uToken;
    private RoleExtraData roleData;
    /**
     * Set by the first init so the plugins start once, while later init calls only swap the
     * activity.
     */
    private boolean pluginsStarted = false;

    /**
     * Copy-on-write lists let the for-each dispatch loops run while another thread registers; each
     * loop walks a snapshot taken when it starts.
     */
    private final List<ICWSDKListener> listeners = new CopyOnWriteArrayList<>();
    private final List<IActivityCallback> activityCallbacks = new CopyOnWriteArrayList<>();

    private CWSDK() {
    }

    public static synchronized CWSDK getInstance() {
        if (instance == null) {
            instance = new CWSDK();
        }
        return instance;
    }

    /**
     * Called by the Application class before anything else; loads the SDK params.
     */
    public void setApplication(Application application) {
        this.application = application;
        // Params load only on the first call; a later call replaces the application but keeps the
        // params already read.
        if (sdkParams == null) {
            sdkParams = loadParams(application);
        }
    }

    private static SDKParams loadParams(Application app) {
        try {
            // Any RuntimeException from the factory falls through to the catch below instead of
            // leaving sdkParams null.
            return PluginFactory.getInstance().getSDKParams(app);
        } catch (RuntimeException e) {
            // e.g. no meta-data in the manifest: keep at least the properties file
            Log.e(TAG, "load params failed: " + e);
            return new SDKParams(SDKTools.getAssetPropConfig(app, "dev_props.properties"));
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Keeps the game activity and starts the plugins (once per process).
     */
    public void init(Activity activity) {
        this.context = activity;
        // Lets init work when the Application class never called setApplication, by taking the
        // application from the activity.
        if (application == null) {
            setApplication(activity.getApplication());
        }
        // The activity is stored before this check, so every init updates it even after the
        // plugins are running. On the first call the plugins start in the fixed order user, pay,
        // analytics, customer service.
        if (pluginsStarted) return;
        pluginsStarted = true;
        CWUser.getInstance().init();
        CWPay.getInstance().init();
        CWAnalytics.getInstance().init();
        CWCustomService.getInstance().init();
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Never null: empty params when nothing could be loaded.
     */
    public SDKParams getSDKParams() {
        if (sdkParams == null) {
            // Without an application nothing can be read, so a fresh empty SDKParams is returned
            // each time and not cached. A later call then loads the real params once
            // setApplication has run.
            if (application == null) return new SDKParams();
            sdkParams = loadParams(application);
        }
        return sdkParams;
    }

    public int getAppID() {
        return getSDKParams().getInt("CW_APPID");
    }

    public int getCurrChannel() {
        return getSDKParams().getInt("CW_Channel");
    }

    public String getAppKey() {
        return getSDKParams().getString("CW_APPKEY");
    }

    public String getCWDeviceID() {
        // Fetched once and cached. setCWDeviceID can replace the value, and setting it to null
        // makes the next call fetch it again.
        if (cwDeviceID == null) {
            cwDeviceID = DeviceUtils.getCWDeviceID();
        }
        return cwDeviceID;
    }

    public void setCWDeviceID(String cwDeviceID) {
        this.cwDeviceID = cwDeviceID;
    }

    public UToken getUToken() {
        return uToken;
    }

    public RoleExtraData getRoleData() {
        return roleData;
    }

    public void setSDKListener(ICWSDKListener listener) {
        // Null and already registered listeners are skipped, using equals, so each listener hears
        // each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setActivityCallback(IActivityCallback callback) {
        if (callback != null && !activityCallbacks.contains(callback)) {
            activityCallbacks.add(callback);
        }
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; from any other thread
        // it runs later, when the main looper reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // ---- listener dispatch ----

    public void onResult(int code, String msg) {
        for (ICWSDKListener l : listeners) l.onResult(code, msg);
    }

    public void onPayResult(PayResult result) {
        for (ICWSDKListener l : listeners) l.onPayResult(result);
    }

    public void onAddedToCart(PayParams payParams) {
        for (ICWSDKListener l : listeners) l.onAddedToCart(payParams);
    }

    public void onLogout() {
        for (ICWSDKListener l : listeners) l.onLogout();
    }

    public void updateRole(RoleExtraData role) {
        // The role is stored before the listeners hear about it, so a listener calling getRoleData
        // already sees the new role. BonusApi also reads this field for its request.
        this.roleData = role;
        for (ICWSDKListener l : listeners) l.onUpdateRole(role);
    }

    /**
     * Tells the listeners, then verifies the login with the server off the main thread and
     * reports the token through onAuthResult on the main thread.
     */
    public void onLoginResult(final String loginResult) {
        // Listeners get the raw login result first, on the calling thread, before verification
        // starts.
        for (ICWSDKListener l : listeners) l.onLoginResult(loginResult);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // verifyLogin blocks on an HTTP post, so it runs on this worker thread and not on
                // the main thread.
                final UToken token = verifyLogin(loginResult);
                // The token is stored before onAuthResult is posted, so getUToken already returns
                // it inside the listeners' callbacks.
                uToken = token;
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ICWSDKListener l : listeners) l.onAuthResult(token);
                    }
                });
            }
        }).start();
    }

    private UToken verifyLogin(String loginResult) {
        // Builds the POST form from the top-level keys of the login result and skips JSON null
        // values. Input that is not JSON is logged and leaves the map empty, so only the three app
        // fields below are sent.
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject json = new JSONObject(loginResult);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!json.isNull(key)) params.put(key, json.optString(key));
            }
        } catch (Exception e) {
            Log.e(TAG, "login result is not JSON: " + loginResult);
        }
        // These three keys are put after the login fields, so they overwrite any appID, channelID
        // or deviceID that the login result carried.
        params.put("appID", String.valueOf(getAppID()));
        params.put("channelID", String.valueOf(getCurrChannel()));
        params.put("deviceID", getCWDeviceID());

        String url = getSDKParams().getString("login_verify_url");
        // Each failure path returns a UToken with state 0 and a message instead of throwing, so
        // the failure reaches the listeners as a token.
        if (TextUtils.isEmpty(url)) {
            return new UToken(0, "Login verification is not configured.");
        }
        String answer = CWHttpUtils.httpPost(url, params);
        Log.d(TAG, "login verify: " + answer);
        if (answer == null) {
            return new UToken(0, "Cannot reach the login server, please try again later.");
        }
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            // A missing data object becomes an empty one. The reads below then give 0 or null for
            // the user fields, while state and msg still come from the top level.
            if (data == null) data = new JSONObject();
            return new UToken(json.optInt("state"), text(json, "msg"), data.optInt("userID"),
                    text(data, "token"), text(data, "sdkUserID"), text(data, "sdkUsername"),
                    text(data, "extension"));
        } catch (Exception e) {
            return new UToken(0, "The login server gave an invalid answer.");
        }
    }

    /**
     * optString gives an empty string for a missing key; this helper gives null instead, both for
     * a missing key and for an explicit JSON null.
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    // ---- activity lifecycle dispatch ----

    public void onCreate() {
        // Each lifecycle method below forwards its event to every registered callback, in
        // registration order.
        for (IActivityCallback c : activityCallbacks) c.onCreate();
    }

    public void onStart() {
        for (IActivityCallback c : activityCallbacks) c.onStart();
    }

    public void onRestart() {
        for (IActivityCallback c : activityCallbacks) c.onRestart();
    }

    public void onResume() {
        for (IActivityCallback c : activityCallbacks) c.onResume();
    }

    public void onPause() {
        for (IActivityCallback c : activityCallbacks) c.onPause();
    }

    public void onStop() {
        for (IActivityCallback c : activityCallbacks) c.onStop();
    }

    public void onDestroy() {
        for (IActivityCallback c : activityCallbacks) c.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (IActivityCallback c : activityCallbacks) c.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback c : activityCallbacks) c.onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (IActivityCallback c : activityCallbacks) c.onConfigurationChanged(newConfig);
    }

    public void onBackPressed() {
        for (IActivityCallback c : activityCallbacks) c.onBackPressed();
    }
}
