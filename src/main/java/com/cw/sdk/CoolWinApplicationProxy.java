/*
 * Reports device and app details to a server when the host application starts, and turns on
 * Facebook app-event logging. onProxyCreate reads locale, device and app values, signs some of
 * them with MD5, and posts the full set to the "DeviceData" URL on a separate thread.
 * onProxyAttachBaseContext stores the device ID on the CWSDK singleton.
 */
package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.cw.sdk.log.Log;
import com.cw.sdk.utils.CWHttpUtils;
import com.cw.sdk.utils.DeviceUtils;
import com.cw.sdk.utils.EncryptUtils;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Locale;

public class CoolWinApplicationProxy implements IApplicationListener {
    /**
     * Stays "" if the ad ID lookup throws, and that empty value then goes into both the sign and
     * the params.
     */
    private String googleAdId = "";
    @Override
    public void onProxyCreate() {
        // The ad ID lookup and the HTTP post run off the calling thread, so onProxyCreate returns
        // before they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Locale locale = Locale.getDefault();
                // For an English US locale this gives "en_US".
                String language = locale.getLanguage() + "_" + locale.getCountry();
                String countryName = locale.getCountry();
                // countryName and countryCode hold the same value from getCountry().
                String countryCode = locale.getCountry();
                try {
                    googleAdId = DeviceUtils.getGoogleAdId(CWSDK.getInstance().getApplication());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If no "DeviceData" value is set, the values below are still computed but nothing
                // is sent.
                String url = CWSDK.getInstance().getSDKParams().getString("DeviceData");
                String appKey=CWSDK.getInstance().getAppKey();
                String appID = String.valueOf(CWSDK.getInstance().getAppID());
                String channelID = String.valueOf(CWSDK.getInstance().getCurrChannel());
                String deviceID = DeviceUtils.getCWDeviceID();
                String androidId = DeviceUtils.getAndroidId(CWSDK.getInstance().getApplication());
                String imei = "";
                String verName = DeviceUtils.getVerName(CWSDK.getInstance().getApplication());
                String verCode = String.valueOf(DeviceUtils.getVerCode(CWSDK.getInstance().getApplication()));
                String carrier = DeviceUtils.getOperator(CWSDK.getInstance().getApplication());
                String pkgName = CWSDK.getInstance().getApplication().getPackageName();
                String deviceModel = Build.MODEL;
                String osVersion = String.valueOf(Build.VERSION.RELEASE);
                String platform = "Android";
                // The digest covers only seven values joined with no separator, in this order,
                // with appKey last; appKey is not among the posted params, so changing the order
                // or the fields changes the sign.
                String sign = EncryptUtils.md5(appID + channelID + deviceID + platform + pkgName + googleAdId + appKey);
                if (url != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("appID", appID);
                    params.put("channelID", channelID);
                    params.put("deviceID", deviceID);
                    params.put("platform", platform);
                    params.put("androidID", androidId);
                    params.put("imei", imei);
                    params.put("verName", verName);
                    params.put("verCode", verCode);
                    params.put("carrier", carrier);
                    params.put("pkgName", pkgName);
                    params.put("deviceModel", deviceModel);
                    params.put("language", language);
                    params.put("countryName", countryName);
                    params.put("countryCode", countryCode);
                    params.put("advertisingID", googleAdId);
                    params.put("osVersion", osVersion);
                    params.put("sign", sign);
                    String jsonObject = CWHttpUtils.httpPost(url, params);
                    // The response is only logged; appending "" also logs a null result.
                    Log.e("CWSDK", jsonObject + "");
                }
            }
        }).start();

        // Catching Throwable also stops class-loading errors, such as when the Facebook library is
        // absent, from leaving onProxyCreate.
        try {
            AppEventsLogger.activateApp(CWSDK.getInstance().getApplication());
        } catch (Throwable t) {
            Log.e("CWSDK", "FaceBook Analytics init failed, if you not use it,pls ignore this msg");
        }
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        CWSDK.getInstance().setCWDeviceID(DeviceUtils.getCWDeviceID());
    }

    /**
     * No work is done on configuration changes or on termination.
     */
    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }
    @Override
    public void onTerminate() {
    }
}
