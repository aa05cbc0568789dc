package com.jalbenex.payment.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * The answer to the payment request (JSON): the order, the SMS to send (number and text) and the
 * code that confirms it, signed under "signature".
 */
public final class SmsInfo {
    private final Map<String, String> params = new TreeMap<>();
    private final String signature;

    public SmsInfo(String body) {
        signature = PaymentResponse.parse(body, params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSignature() {
        return signature;
    }

    public String getNumber() {
        return params.get("smsNumber");
    }

    public String getMessage() {
        return params.get("smsText");
    }

    public String getConfirmCode() {
        return params.get("confirmCode");
    }

    public String getOrderId() {
        return params.get("orderId");
    }
}
