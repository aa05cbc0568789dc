/*
 * Bridges the SMS-sent broadcast into CarrierBillingPayment. Each delivery becomes one message on
 * the payment's handler, so the flow continues on that handler's thread.
 */
package com.jalbenex.payment.handler;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sent-SMS broadcast: RESULT_OK means sent (MSG_SMS_SUCCESS), anything else
 * failed (MSG_SMS_FAILED).
 */
final class SmsReceiver extends BroadcastReceiver {
    private final CarrierBillingPayment payment;

    SmsReceiver(CarrierBillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any result code other than RESULT_OK, such as a radio error, counts as failed.
        payment.handler.sendEmptyMessage(getResultCode() == Activity.RESULT_OK
                ? CarrierBillingPayment.MSG_SMS_SUCCESS : CarrierBillingPayment.MSG_SMS_FAILED);
    }
}
