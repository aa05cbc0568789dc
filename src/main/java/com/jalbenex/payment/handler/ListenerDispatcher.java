/*
 * Forwards flow results to the PaymentListener set by configure, skipping it when none is set.
 * Either way, it closes every open dialog through DialogManager after each report.
 */
package com.jalbenex.payment.handler;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.PaymentListener;
import com.jalbenex.payment.ui.DialogManager;

public final class ListenerDispatcher implements PaymentListener {
    private PaymentListener listener;
    private Context mContext;

    public final void configure(Context context, PaymentListener paymentListener) {
        listener = paymentListener;
        mContext = context;
    }

    @Override
    public final void onBack(int flowStage, Bundle result) {
        if (listener != null)
            listener.onBack(flowStage, result);
        DialogManager.dismissAll();
    }
}
