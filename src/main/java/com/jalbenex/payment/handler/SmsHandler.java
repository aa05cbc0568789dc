/*
 * Runs on the handler's thread and turns the four message codes from CarrierBillingPayment into
 * calls back on that payment, reading and writing its package-private handler, loadingDialog and
 * retryElapsed fields.
 */
package com.jalbenex.payment.handler;

import android.os.Handler;
import android.os.Message;

import com.jalbenex.payment.util.Logger;

/**
 * Drives the SMS sending and confirmation steps of a carrier billing payment.
 */
final class SmsHandler extends Handler {
	final CarrierBillingPayment payment;

	SmsHandler(CarrierBillingPayment payment) {
		super();
		this.payment = payment;
	}

	@Override
	public final void handleMessage(Message msg) {
		synchronized (this) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CarrierBillingPayment.MSG_SMS_SUCCESS:
				Logger.log("PayToGoPayment", "===send SMS Success==");
				payment.unregisterSmsReceiver(payment.mContext);
				break;
			case CarrierBillingPayment.MSG_SMS_FAILED:
				Logger.log("PayToGoPayment", "===send SMS Failed==");
				// A failed send cancels the pending confirmation, so no confirm request goes out
				// for an SMS that never left; the user is then offered a resend at STEP_24.
				payment.handler.removeMessages(CarrierBillingPayment.MSG_RECONFIRM);
				payment.unregisterSmsReceiver(payment.mContext);
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				payment.showRetryDialog(CarrierBillingPayment.STEP_24, "SMS Messages Fail to Send，Please Retry.");
				break;
			case CarrierBillingPayment.MSG_SIMULATE_SEND:
				Logger.log("PayToGoPayment", "===receive SMS_Simulate_Sending==");
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				// Simulated requests start a fresh retry budget here, since sendSms, which
				// normally resets it, is skipped.
				payment.retryElapsed = 0;
				payment.confirmPayment();
				break;
			case CarrierBillingPayment.MSG_RECONFIRM:
				Logger.log("PayToGoPayment", "===SMS_ReConfirm1=="+payment.retryElapsed);
				// Each reconfirm closes the waiting dialog before confirmPayment sends its
				// request.
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				payment.confirmPayment();
				break;
			default:
				break;
			}
		}
	}
};
