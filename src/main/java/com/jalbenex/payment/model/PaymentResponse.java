package com.jalbenex.payment.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The confirmation answer (JSON): status, amount, currency and order, signed under "signature".
 */
public final class PaymentResponse {
    private final Map<String, String> params = new TreeMap<>();
    private final String signature;

    public PaymentResponse(String body) {
        signature = parse(body, params);
    }

    /**
     * Copies every field but "signature" into params and returns the signature; a body that is
     * not JSON gives no fields and no signature, so it fails verification.
     */
    static String parse(String body, Map<String, String> params) {
        if (body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"signature".equals(key)) {
                    params.put(key, json.getString(key));
                }
            }
            return json.optString("signature", null);
        } catch (JSONException e) {
            params.clear();
            return null;
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSignature() {
        return signature;
    }

    public String getStatus() {
        String status = params.get("status");
        return status == null ? "" : status;
    }

    public String getCurrencyCode() {
        return params.get("currencyCode");
    }

    public long getAmount() {
        try {
            return Long.parseLong(params.get("amount"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void fillBundle(Bundle bundle) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
    }
}
