/*
 * Builds the confirmation parameters from the SmsInfo answer plus the given confirm code, and
 * fails at once when the order is incomplete. Only orderId goes into the result bundle; the
 * signature field name is fixed.
 */
package com.jalbenex.payment.model;

import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

/**
 * The confirmation query for an order the payment request opened.
 */
public final class ConfirmRequest {
    /**
     * TreeMap iterates its keys in sorted order, whatever order they were put in.
     */
    private final Map<String, String> params = new TreeMap<>();

    public ConfirmRequest(SmsInfo smsInfo, String confirmCode) {
        Map<String, String> answer = smsInfo.getParams();
        params.put("applicationCode", answer.get("applicationCode"));
        params.put("referenceId", answer.get("referenceId"));
        params.put("orderId", answer.get("orderId"));
        params.put("confirmCode", confirmCode);
        // An answer without a referenceId, for example, throws here, with the map in the message.
        if (params.containsValue(null)) {
            throw new IllegalStateException("incomplete order " + params);
        }
    }

    public void fillBundle(Bundle bundle) {
        bundle.putString("orderId", params.get("orderId"));
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSignKey() {
        return "signature";
    }
}
