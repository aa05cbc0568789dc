package com.jalbenex.payment.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sent-SMS broadcast: RESULT_OK means sent (SmsHandler message 1), anything else
 * failed (message 2).
 */
final class SmsReceiver extends BroadcastReceiver {
    private final CarrierBillingPayment payment;

    SmsReceiver(CarrierBillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        payment.handler.sendEmptyMessage(getResultCode() == Activity.RESULT_OK ? 1 : 2);
    }
}
