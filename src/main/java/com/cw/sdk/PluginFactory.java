/*
 * Builds the SDK's parameter set. It loads key-value pairs from the asset dev_props.properties,
 * then adds the app ID, channel and client version, read as integers from the application's
 * manifest meta-data. The class is a lazily created singleton.
 */
package com.cw.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PluginFactory {

    private static PluginFactory instance = null;

    private PluginFactory(){
    }

    public static PluginFactory getInstance(){
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    public SDKParams getSDKParams(Context ctx){
        Map<String, String> info = SDKTools.getAssetPropConfig(ctx,"dev_props.properties");
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data an empty Bundle is used, so getInt falls back to the defaults 1,
            // 54 and 1.
            if (appInfo.metaData == null) {
                appInfo.metaData = new Bundle();
            }
            // Concatenating with "" turns the integer into text; the default 1 becomes "1".
            String cwAppid = appInfo.metaData.getInt("APP_ID",1) + "";
            String channel = appInfo.metaData.getInt("CHANNEL_ID",54) + "";
            String clientVersion = appInfo.metaData.getInt("CLIENT_VERSION",1) + "";
            // If the properties file could not be read, info is null: the manifest values are
            // dropped and the returned SDKParams is empty.
            if (info != null) {
                info.put("CW_APPID", cwAppid);
                info.put("CW_Channel", channel);
                info.put("clientVersion", clientVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, the asset values are still returned, only without the
            // three added keys.
            e.printStackTrace();
        }
        return new SDKParams(info);
    }

}
