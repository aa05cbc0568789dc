package com.cw.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cw.sdk.CWSDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device facts for the SDK's requests.
 */
public class DeviceUtils {

    /** FileUtils entry and preference key of the device id ("device" is the guest identity). */
    private static final String DEVICE_ID_KEY = "cw_device_id";
    private static String cwDeviceID;

    /**
     * A 32-character id made once for this install: kept on external storage (FileUtils) and in
     * the app's preferences, so that either one restores it.
     */
    public static synchronized String getCWDeviceID() {
        if (cwDeviceID != null) return cwDeviceID;
        SharedPreferences prefs = null;
        Application app = CWSDK.getInstance().getApplication();
        if (app != null) prefs = app.getSharedPreferences("cwsdk", Context.MODE_PRIVATE);

        String id = FileUtils.read(DEVICE_ID_KEY);
        if (id.length() != 32 && prefs != null) id = prefs.getString(DEVICE_ID_KEY, "");
        if (id == null || id.length() != 32) id = EncryptUtils.md5(UUID.randomUUID().toString());

        if (!id.equals(FileUtils.read(DEVICE_ID_KEY))) FileUtils.save(id, DEVICE_ID_KEY);
        if (prefs != null) prefs.edit().putString(DEVICE_ID_KEY, id).apply();
        cwDeviceID = id;
        return id;
    }

    /**
     * Blocks: call it off the main thread.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The network operator's name, or "" when unknown. */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return TextUtils.isEmpty(name) ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
