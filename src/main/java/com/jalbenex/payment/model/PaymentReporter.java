package com.jalbenex.payment.model;

import android.os.Bundle;

/**
 * The result of a flow. getBundle() is one live bundle: the code under "result", the description
 * under "resultDescription", plus whatever the requests and answers fill in.
 */
public final class PaymentReporter {
    public String code;
    private final Bundle bundle = new Bundle();

    public PaymentReporter(String code, String description) {
        record(code, description);
    }

    public void record(String code, String description) {
        this.code = code;
        bundle.putString("result", code);
        setDescription(description);
    }

    /**
     * Changes the description only; the code stays.
     */
    public void setDescription(String description) {
        bundle.putString("resultDescription", description);
    }

    public void markFailed() {
        bundle.putBoolean("failed", true);
    }

    public Bundle getBundle() {
        return bundle;
    }
}
