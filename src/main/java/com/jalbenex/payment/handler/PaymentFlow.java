package com.jalbenex.payment.handler;

/**
 * The callbacks of a payment flow: dialog buttons call them, and HTTP replies come back through
 * onCallback.
 */
public interface PaymentFlow {
    void launchPay();

    void onCancel();

    void onError();

    void onInputFinish(String value0, String value1);

    void onOk();

    void onPay();

    void onSuccess();

    void onWalletPay();

    /**
     * Returns true when the response was fully handled.
     */
    boolean onCallback(com.android.network.b response);
}
