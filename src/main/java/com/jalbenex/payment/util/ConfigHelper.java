package com.jalbenex.payment.util;

import com.cw.sdk.CWSDK;
import com.jalbenex.payment.MOLPayment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's settings: the API base URL (SDK param mol_api_base_url of dev_props.properties)
 * and the test mode set through MOLPayment.
 */
public final class ConfigHelper {

    public static JSONObject loadConfig() {
        JSONObject config = new JSONObject();
        try {
            config.put("apiBaseUrl", CWSDK.getInstance().getSDKParams().getString("mol_api_base_url"));
            config.put("testMode", MOLPayment.isTestMode());
        } catch (JSONException e) {
            Logger.log("ConfigHelper", "bad config: " + e.getMessage());
        }
        return config;
    }
}
