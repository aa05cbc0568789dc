/*
 * Reads a properties file from the app's assets as UTF-8 and returns it as a map of trimmed keys
 * and values, or null when the file cannot be opened or parsed.
 */
package com.cw.sdk;

import android.content.Context;

import com.cw.sdk.log.Log;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class SDKTools {

    static Map<String, String> getAssetPropConfig(Context activity, String propName) {
        try {
            Properties pros = new Properties();
            // try-with-resources closes the reader even when load throws.
            try (InputStreamReader reader = new InputStreamReader(activity.getAssets().open(propName), "UTF-8")) {
                pros.load(reader);
            }

            Map<String, String> info = new HashMap<>(16);
            for (Map.Entry<Object, Object> o : pros.entrySet()) {
                String name = o.getKey().toString().trim();
                String value = o.getValue().toString().trim();
                // When two keys are equal after trimming, the first one met in iteration order
                // wins.
                if (!info.containsKey(name)) {
                    info.put(name, value);
                }
            }
            return info;
        } catch (Exception e) {
            Log.d("CWSDK", propName + " is not found");
            return null;
        }
    }
}
