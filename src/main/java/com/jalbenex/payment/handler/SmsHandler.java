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
		// Message numbers match CarrierBillingPayment's MSG_ constants: 1 sent, 2 failed, 5
		// simulated, 6 reconfirm.
		synchronized (this) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // SMS sent
				Logger.log("PayToGoPayment", "===send SMS Success==");
				payment.unregisterSmsReceiver(payment.mContext);
				break;
			case 2: // SMS sending failed
				Logger.log("PayToGoPayment", "===send SMS Failed==");
				// A failed send cancels pending reconfirm polls before offering the retry.
				payment.handler.removeMessages(6);
				payment.unregisterSmsReceiver(payment.mContext);
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				payment.showRetryDialog(CarrierBillingPayment.STEP_24, "SMS Messages Fail to Send，Please Retry.");
				break;
			case 5: // simulated sending finished
				Logger.log("PayToGoPayment", "===receive SMS_Simulate_Sending==");
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				// Simulated flow starts the retry budget from zero before confirming.
				payment.retryElapsed = 0;
				payment.confirmPayment();
				break;
			case 6: // confirmation retry
				Logger.log("PayToGoPayment", "===SMS_ReConfirm1=="+payment.retryElapsed);
				if (payment.loadingDialog != null && payment.loadingDialog.isShowing()) {
		    		payment.loadingDialog.dismiss();
		    	}
				// Does not reset retryElapsed, so repeated polls keep adding up toward the limit.
				payment.confirmPayment();
				break;
			default:
				break;
			}
		}
	}
};
