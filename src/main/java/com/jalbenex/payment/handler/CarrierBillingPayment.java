/*
 * Runs a carrier billing payment confirmed by SMS. The constructor opens a confirm dialog; onPay
 * posts the signed request under STEP_21, and its verified reply gives the SMS number and text
 * that sendSms sends. For a simulated request, a message after 5 s skips the send instead.
 * confirmPayment then polls under STEP_19, driven by MSG_RECONFIRM on the SmsHandler, and retries
 * pending or failing replies on growing delays until 300000 ms add up. onOk and onCancel walk a
 * dialog state machine keyed on step.
 */
package com.jalbenex.payment.handler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.jalbenex.payment.model.ConfirmRequest;
import com.jalbenex.payment.model.Credentials;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.model.PaymentResponse;
import com.jalbenex.payment.model.SmsInfo;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.ConfigHelper;
import com.jalbenex.payment.util.Logger;
import com.jalbenex.payment.util.SignUtil;
import com.jalbenex.payment.ui.ConfirmDialog;
import com.jalbenex.payment.ui.DialogStyle;
import com.jalbenex.payment.ui.LoadingDialog;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public final class CarrierBillingPayment extends BasePayment {

    private static final String PAYMENTS_PATH = "payments/carrierbilling";
    private static final String WAIT_MESSAGE = "Please wait for your telco to confirm.";
    private static String SMS_SENT_ACTION = "SENT_SMS_ACTION";
    static final int MSG_SMS_SUCCESS = 1;
    static final int MSG_SMS_FAILED = 2;
    static final int MSG_SIMULATE_SEND = 5;
    static final int MSG_RECONFIRM = 6;
    /**
     * Milliseconds; RETRY_LIMIT bounds the sum kept in retryElapsed.
     */
    private static final int RETRY_DELAY_10S = 10 * 1000;
    private static final int RETRY_DELAY_20S = 20 * 1000;
    private static final int RETRY_DELAY_30S = 30 * 1000;
    private static final int RETRY_LIMIT = 5 * 60 * 1000;

    private ConfirmRequest confirmRequest;
    private SmsInfo smsInfo;
    private PaymentResponse paymentResponse;
    private PaymentRequest paymentRequest;
	/**
	 * Sum of delays scheduled so far; sendSms and SmsHandler reset it to start a new schedule.
	 */
	int retryElapsed = 0;
	
	private static void logEvent(String line) {
        Logger.log("PayToGoPayment", line);
    }

    LoadingDialog loadingDialog;
    
    public CarrierBillingPayment(Context context,
            Credentials credentials, Bundle request, ListenerDispatcher dispatcher) {
    	super(context, dispatcher);
        // A missing or empty apiBaseUrl leaves an empty override, so baseUrl falls back to the
        // built URL.
        JSONObject config = ConfigHelper.loadConfig();
        setBaseUrl(config.optString("apiBaseUrl"));
        paymentRequest = new PaymentRequest(credentials, request, config);
        paymentRequest.setLocale(AmountFormatter.getLocale(context));
        paymentRequest.fillBundle(result.getBundle());

        flowStage = 1;
        channel = BasePayment.Channel_Easy2Pay;
        // The confirm dialog opens at once and leaves step at STEP_17.
        showConfirmDialog(context);

        logEvent("start paytogo ");
    }

    /**
     * Returns false only for 200. 404, 400 and 401 end at STEP_7 without a retry; 408 and other
     * statuses retry while the budget lasts, and only then record A10001 or A10004 at STEP_9.
     */
    private boolean handleStatusError(com.android.network.b response) {
    	boolean handled = false;
    	switch (response.statusCode) {
        case HttpURLConnection.HTTP_OK:
        	break;
        case HttpURLConnection.HTTP_NOT_FOUND:
    	case HttpURLConnection.HTTP_BAD_REQUEST:
    	case HttpURLConnection.HTTP_UNAUTHORIZED:
    		result.setDescription(response.f);
			result.markFailed();
			showSuccessDialog(STEP_7, "Sorry,we are unable to process your request at this time.Please try again later. ");
    		handled = true;
            break;
        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
        	if (!scheduleRetry()) {
	            result.record("A10001", "Network timeout.");
	        	showSuccessDialog(STEP_9, "Network timeout.");
        	}
        	handled = true;
        	break;
        default:
        	if (!scheduleRetry()) {
	            result.record("A10004", response.f);
	        	showSuccessDialog(STEP_9,"Payment service is currently unavailable. Please try again later.");
        	}
        	handled = true;
        	break;
        }
    	return handled;
    }

    /**
     * Example: sendSms schedules 10 s; calls here then add 10, 20 and 20 s to reach 60000, and
     * eight 30 s delays reach 300000, after which this returns false.
     */
    private boolean scheduleRetry() {
		if (retryElapsed < RETRY_LIMIT) {
			int delay = nextRetryDelay();
			handler.sendEmptyMessageDelayed(MSG_RECONFIRM, delay);
			showWaitingDialog(mContext);
	        return true;
        }
        return false;
	}

	// Waits 10s twice, then 20s twice, then 30s per retry.
	private int nextRetryDelay() {
		int delay;
		// Cases match only the exact sums 0, 10000, 20000 and 40000; any other sum gets 30 s.
		switch (retryElapsed) {
        case 0:
        case RETRY_DELAY_10S: 
        	delay = RETRY_DELAY_10S;
        	break;
        case RETRY_DELAY_20S: 
        case 2 * RETRY_DELAY_20S:
        	delay = RETRY_DELAY_20S;
        	break;
		default:
			delay = RETRY_DELAY_30S;
			break;
        }
		retryElapsed += delay;
		return delay;
	}

	/**
	 * Needs smsInfo from a verified reply. An empty number or text records A10020 and ends at
	 * STEP_7. Otherwise the send restarts the retry schedule with a first confirmation 10 s later
	 * and registers the receiver for the sent broadcast.
	 */
	private void sendSms() {
        if(TextUtils.isEmpty(smsInfo.getNumber()) || TextUtils.isEmpty(smsInfo.getMessage())) {
        	result.record("A10020", "MOL SDK error.(SMS con is null)");
    		showSuccessDialog(STEP_7, "Payment service is currently unavailable. Please try again later.");
        } else {
            step = STEP_23;
            SmsManager smsManager = SmsManager.getDefault();
            Intent sentIntent = new Intent(SMS_SENT_ACTION);
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
            		sentIntent, 0);
            smsManager.sendTextMessage(smsInfo.getNumber(), null,
            		smsInfo.getMessage(), sentPI, null);
            logEvent("===send SMS==" + smsInfo.getNumber() + "=="
                    + smsInfo.getMessage());
            showWaitingDialog(mContext);
            retryElapsed=0;
    		handler.sendEmptyMessageDelayed(MSG_RECONFIRM, nextRetryDelay());
            registerSmsReceiver(mContext);
        }
    }

    /**
     * The flag makes repeat calls no-ops, since Context.unregisterReceiver throws for a receiver
     * that is not registered.
     */
    final void unregisterSmsReceiver(Context context) {
    	if(!receiverRegistered) {
    		return;
    	}
		if (smsReceiver != null) {
	    	context.unregisterReceiver(smsReceiver);
	    }
		receiverRegistered = false;
	}

	private boolean receiverRegistered = false;
    private void registerSmsReceiver(Context context) {
        logEvent("===regist SMSReceiver ==");
        // The flag keeps repeated sends from registering twice.
        if(receiverRegistered) {
    		return;
    	}
        receiverRegistered = true;
        context.registerReceiver(smsReceiver, new IntentFilter(
                SMS_SENT_ACTION));
        logEvent("===regist SMSReceiver Success==");
    }

    private void dismissLoading() {
    	if (loadingDialog != null && loadingDialog.isShowing()) {
    		loadingDialog.dismiss();
    	}
    }

    /**
     * One dialog is reused, and it is made non-cancelable so the user cannot dismiss the wait.
     */
    private void showWaitingDialog(Context context) {
    	if(loadingDialog==null) {
    		loadingDialog = new LoadingDialog(context, this, DialogStyle.CARRIER);
    	}
        loadingDialog.setCancelable(false);
        loadingDialog.prepare();
        loadingDialog.setMessage(WAIT_MESSAGE);
        loadingDialog.show();
    }
    
    private void showConfirmDialog(Context context) {
        ConfirmDialog confirmDialog = new ConfirmDialog(
        		context, this, paymentRequest);
		confirmDialog.show();
		step = STEP_17;
    }
    
    private static void logMessage(String line) {
		logEvent(line);
	}

    BroadcastReceiver smsReceiver = new SmsReceiver(this);

    /**
     * Handler() binds to the Looper of the thread constructing the payment, so SmsHandler runs
     * there.
     */
    Handler handler = new SmsHandler(this);


	/**
	 * step STEP_19 routes the reply to the confirmation branch of onCallback. A null smsInfo or a
	 * signing error is caught and records A10019.
	 */
	public final void confirmPayment() {
    	try {
	    	confirmRequest = new ConfirmRequest(smsInfo, smsInfo.getConfirmCode());
	        confirmRequest.fillBundle(result.getBundle());
	    	String postData = SignUtil.sign(confirmRequest.getParams(),
	    			confirmRequest.getSignKey(), Credentials.getKey());
	        logEvent("doConfirmation postdata ====" + postData);
	        String url = baseUrl() + "payments?" + postData;
	        new com.android.network.e(mContext, url, this)
	                .c(WAIT_MESSAGE);
	        step = STEP_19;
    	} catch(Exception e) {
            result.record("A10019", "The device unSupport." + e.getMessage());
            showSuccessDialog(STEP_7, "Payment service is currently unavailable. Please try again later.");
    	}
	}

	@Override
	public final void launchPay() {
		super.launchPay();
	}

	@Override
	public final boolean onCallback(com.android.network.b response) {
		 // STEP_21 means the reply to onPay; any other step means a confirmation. Every path
		 // returns true, and a reply that fails the signature check records 40103 and ends at
		 // STEP_7.
		 if (step == STEP_21) {
			 // With flowStage 1 and channel Easy2Pay, the base handler ends errors in a dialog,
			 // never in a retry.
			 if(super.onCallback(response)){
	            	return true; 
	            }
	            smsInfo = new SmsInfo(response.g);
	        	if(SignUtil.verify(smsInfo.getParams(), Credentials.getKey(), smsInfo.getSignature())) {
	        		if (paymentRequest.isSimulated()) {

	        			handler.sendEmptyMessageDelayed(MSG_SIMULATE_SEND, 5000);
	        		    showWaitingDialog(mContext);
	        		} else {
	        			sendSms();
	        		}
	        		return true;
	        	}
	        } else {
	        	// Status errors may retry; a verified 00 status records A10000, copies the
	        	// response into the result and shows the amount and order id at STEP_1, whose OK
	        	// reports it.
	        	if (handleStatusError(response)) {
	        		return true;
	        	}
	            paymentResponse = new PaymentResponse(response.g);
	        	if (SignUtil.verify(paymentResponse.getParams(), Credentials.getKey(), paymentResponse.getSignature())) {
                    if (handlePaymentStatus (paymentResponse.getStatus())) {
                        result.record("A10000", "Congratulations! You have successfully paid ");
                        paymentResponse.fillBundle(result.getBundle());
                        step = STEP_1;
                        String description = "Thank you. You have successfully paid "
		        		+ paymentResponse.getCurrencyCode()
		        		+ " "
		        		+ AmountFormatter
		        				.format(paymentResponse
		        						.getAmount())
		        		+ " using your mobile account.  (OrderID: "
		        		+ smsInfo.getOrderId() + ")";
                        showSuccessDialog(step, description);
                    }
	        		return true;
	        	}
	        }
	        result.record("40103", "Invalid secret key.");
        	showSuccessDialog(STEP_7, "Sorry,we are unable to process your request at this time.Please try again later. ");
	        return true;
	}

	@Override
	public final void onCancel() {
		super.onCancel();
		// Cancel on a main dialog asks for confirmation, and cancel on that question reopens the
		// main dialog: STEP_17 and STEP_6 for confirm, STEP_18 and STEP_20 for no network, STEP_24
		// and STEP_25 for a failed SMS.
		switch (step) {
		case STEP_6:
			showConfirmDialog(mContext);
			break;
		case STEP_20:
			showRetryDialog(STEP_18, "No internet connection. Please open your internet connection and try again.");
			break;
		case STEP_17:
			showCancelConfirm(STEP_6);
			break;
		case STEP_18:
			showCancelConfirm(STEP_20);
			break;
		case STEP_24:
			showCancelConfirm(STEP_25);
			break;
		case STEP_25:
			showRetryDialog(STEP_24, "SMS Messages Fail to Send，Please Retry.");
			break;

		default:
			break;
		}
	}

	@Override
	public final void onInputFinish(String value0, String value1) {
		// The two values are unused; finishing input starts the request.
		super.onInputFinish(value0, value1);
		onPay();
	}

	@Override
	public final void onOk() {
		super.onOk();
        // At STEP_20, STEP_6 and STEP_25, OK confirms a cancel, records A10002 and falls through
        // to the report. STEP_18 retries the request and STEP_24 resends the SMS.
        switch (step) {
        case STEP_20:
        case STEP_6:
		case STEP_25:
			result.record("A10002", "User cancel the payment.");
        case STEP_1:
        case STEP_9:
        case STEP_7:
            listener.onBack(flowStage, result.getBundle());
            unregisterSmsReceiver(mContext);
			break;
		case STEP_18:
			onPay();
			break;
		case STEP_24:
			sendSms();
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPay() {
		super.onPay();
        // Without a network nothing is sent, and a retry dialog opens at STEP_18.
        if(!PaymentRequest.isNetworkAvailable(mContext)) {
        	showRetryDialog(STEP_18, "No internet connection. Please open your internet connection and try again.");
        	return;
        }
        try {
        	String postData = SignUtil.sign(paymentRequest.getParams(),
        			paymentRequest.getSignKey(), Credentials.getKey());
        	logMessage("carrierbilling post data ===== " + postData);
	        new com.android.network.e(mContext, baseUrl() + PAYMENTS_PATH,
	        		this, null, postData).c(WAIT_MESSAGE);
	        step = STEP_21;
        } catch (Exception e) {
        	result.record("A10019", "The device unSupport." + e.getMessage());
        	showSuccessDialog(STEP_7, "Sorry,we are unable to process your request at this time.Please try again later. ");
        	return;
        }
	}

	@Override
	public final boolean handlePaymentStatus(String status) {
		boolean paid = false;
		if (status.equals("00")) {
			paid = true;
		} else {
			if("01".equals(status)) {
				if (scheduleRetry()) {
					return false;
				} else {
					this.result.record("A10005", "Payment has not complete or in middle of processing");
				}
			} else if("02".equals(status)) {
				this.result.record("A10006", "Payment has been failed as expired.");
			} else {
				this.result.record("A10007", "Payment for the given transaction failed.  ");
			}
			showSuccessDialog(STEP_7, "Sorry,we are unable to process your request at this time.Please try again later. ");
		}
		return paid;
	}
}
