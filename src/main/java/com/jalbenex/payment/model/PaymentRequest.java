package com.jalbenex.payment.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The carrier billing payment request: the merchant's application code and the order the app
 * passes (referenceId, amount, currencyCode, customerId, description).
 */
public final class PaymentRequest {
    private final Map<String, String> params = new TreeMap<>();
    private final boolean simulated;

    public PaymentRequest(Credentials credentials, Bundle request, JSONObject config) {
        put("applicationCode", credentials.getApplicationCode());
        put("referenceId", request.getString("referenceId"));
        put("amount", String.valueOf(request.getLong("amount")));
        put("currencyCode", request.getString("currencyCode"));
        put("customerId", request.getString("customerId"));
        put("description", request.getString("description"));
        simulated = config.optBoolean("testMode");
    }

    // Absent values are left out of the signed parameters.
    private void put(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    public void setLocale(Locale locale) {
        put("locale", locale.toString());
    }

    public void fillBundle(Bundle bundle) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Name of the form field that carries the signature.
     */
    public String getSignKey() {
        return "signature";
    }

    public String getDescription() {
        return params.get("description");
    }

    public long getAmount() {
        return Long.parseLong(params.get("amount"));
    }

    public String getCurrencyCode() {
        return params.get("currencyCode");
    }

    /**
     * True in test mode: the SMS is not sent, the confirmation follows after a short wait.
     */
    public boolean isSimulated() {
        return simulated;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
