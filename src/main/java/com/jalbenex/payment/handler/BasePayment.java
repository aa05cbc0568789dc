/*
 * Holds the state shared by payment flows: the current step, the flow stage, the channel and a
 * PaymentReporter result. Subclasses set step by opening one of three dialogs, and branch on step
 * when the dialog calls back through the PaymentFlow methods, which do nothing here. onCallback
 * turns a non-200 response into either a direct report to the ListenerDispatcher or a dialog.
 * Static settings choose the endpoint that baseUrl builds for all instances.
 */
package com.jalbenex.payment.handler;

import android.content.Context;
import android.text.TextUtils;

import com.jalbenex.payment.model.PaymentReporter;
import com.jalbenex.payment.util.Logger;
import com.jalbenex.payment.ui.DialogStyle;
import com.jalbenex.payment.ui.PaymentDialog;

import java.net.HttpURLConnection;

public class BasePayment implements PaymentFlow {

	public static final int Channel_Easy2Pay = 8;
	public static final int Channel_Maybank2u = 12;
	public static final int Channel_FPX = 13;
	public static final int Channel_Pin = 4;
	public static final int Channel_Wallet = 5;
    public static final int CHANNEL_CODE_6 = 6;
    public static final int CHANNEL_CODE_11 = 11;
    public static final int CHANNEL_CODE_10 = 10;
    public static final int CHANNEL_CODE_0 = 0;
    
    private static final String SANDBOX_PAYOUT_HOST = "sandbox.api.jalbenex.com/payout/";
    private static final String PAYOUT_HOST = "api.jalbenex.com/payout/";

	private static String baseUrlOverride = "";
    private static boolean sandbox = false;
    private static boolean testMode = false;

	/**
	 * A flow that reports before recording anything reports this user-cancel code.
	 */
	protected PaymentReporter result = new PaymentReporter(
			"A10002", "User cancel the payment.");
    /**
     * Which dialog or request is pending; subclasses switch on it in onOk, onCancel and
     * onCallback.
     */
    protected int step;
    /**
     * At 2, onCallback reports errors straight to the listener; any other value shows a dialog.
     */
    protected int flowStage = 1;
    protected int channel = 0;
    protected Context mContext;

    /**
     * step is stored before the dialog opens so that the onOk or onCancel that follows sees it. In
     * sandbox mode the code is appended with no space, e.g. text X with code 40007 becomes
     * X(40007).
     */
    protected final void showRetryDialog(int step, String description) {
    	this.step = step;
    	if (BasePayment.isSandbox()) {
        	description += "(" + result.code + ")";
        }
		PaymentDialog dlg = new PaymentDialog(mContext,
       		 this,
       		 description,
       		 PaymentDialog.TWO_BUTTONS, dialogStyle());
		dlg.setPositiveText("RETRY");
		dlg.show();
    }
    
    /**
     * One-button OK dialog used for success and for final failures alike, so the subclass's onOk
     * at the given step decides what follows.
     */
    protected final void showSuccessDialog(int step, String description) {
    	this.step = step;
    	if (BasePayment.isSandbox()) {
    		description += " (" + result.code + ")";
    	}
    	PaymentDialog dlg = new PaymentDialog(mContext,
        		 this,
        		 description,
        		 PaymentDialog.ONE_BUTTON, dialogStyle());
        dlg.hideCancel();
        dlg.setPositiveText("OK");
        dlg.show();
    }
    
    /**
     * The step passed in is the one the answer is handled under, e.g. the carrier flow passes
     * STEP_6 when leaving STEP_17.
     */
    protected final void showCancelConfirm(int step) {
    	this.step = step;
    	PaymentDialog dlg = new PaymentDialog(mContext,
       		 this,
       		 "Cancel the payment?",
       		 PaymentDialog.TWO_BUTTONS, dialogStyle());
	    dlg.show();
    }

    private int dialogStyle() {
        if (this instanceof CarrierBillingPayment) {
            return DialogStyle.CARRIER;
        }
        return DialogStyle.STANDARD;
    }
    
    public BasePayment(Context context, ListenerDispatcher dispatcher) {
        listener=dispatcher;
        mContext = context;
    }

    protected ListenerDispatcher listener;

    @Override
    public void launchPay() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onInputFinish(String value0, String value1) {
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onPay() {
    }

	@Override
	public void onSuccess() {
	}

	@Override
	public void onWalletPay() {
	}

	/**
	 * Returns false only for HTTP 200, leaving the body to the subclass; every other status is
	 * handled here and returns true.
	 */
	@Override
	public boolean onCallback(com.android.network.b response) {
		// Stage 2: 404, 400 and 401 set only the description from response.f, 408 records A10001,
		// anything else records A10004, and each is reported at once.
		if (flowStage == 2) {
            int sc = response.statusCode;
            if (sc == HttpURLConnection.HTTP_OK) {
                return false;
            } else {
                switch (sc) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        result.setDescription(response.f);
                        listener.onBack(flowStage, result.getBundle());
                        return true;
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        result.record("A10001", "Network timeout.");
                        listener.onBack(flowStage, result.getBundle());
                        return true;
                    default:
                        result.record("A10004", response.f);
                        listener.onBack(flowStage, result.getBundle());
                        return true;
                }
            }
        } else {
			// Other stages end in a dialog, and the subclass's onOk at STEP_7, STEP_9 or STEP_10
			// decides what follows.
			int sc = response.statusCode;
            if (sc == HttpURLConnection.HTTP_OK) {
                return false;
            } else {
                switch (sc) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        result.setDescription(response.f);
            			result.markFailed();
            			String desc;
                    	// Easy2Pay always gets the generic text; other channels check result.code
                    	// as left by setDescription and markFailed.
                    	if (this.channel == Channel_Easy2Pay) {
                    		desc = "Sorry,we are unable to process your request at this time.Please try again later. ";
                    	} else {
                    		// Both texts ask for new input, so 40007 and 40105 open a retry dialog
                    		// at STEP_10 instead of the final STEP_7 one.
                    		if (result.code.equals("40007")) {
                        		desc = "Invalid serial number and pin combination. Please try again.";
                        		showRetryDialog(STEP_10, desc);
            					return true;
                        	} else if (result.code.equals("40105")) {
                        		desc = "Invalid email or password. Please try again.";
                        		showRetryDialog(STEP_10, desc);
            					return true;
                        	} else if (result.code.equals("40008")) {
						    	desc = "Unable to pay due to insufficient funds.";
							} else {
                                desc = "Payment service is currently unavailable. Please try again later.";
                            }
                    	}
            			showSuccessDialog(STEP_7, desc);
    					return true;
                    case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        result.record("A10001", "Network timeout.");
                    	showSuccessDialog(STEP_9, "Network timeout.");
    					return true;
                    default:
                        result.record("A10004", response.f);
            			showSuccessDialog(STEP_9,"Payment service is currently unavailable. Please try again later.");
    					return true;
                }
            }
        }
    }

    /**
     * 00 is paid with no side effect; 01, 02 and any other value record A10005, A10006 or A10007
     * and show a STEP_7 dialog. status must not be null, since equals is called on it.
     */
    public final boolean handleStatusCode(String status) {
		boolean paid = false;
		String message;
		if (status.equals("00")) {
			paid = true;
		} else {
			if("01".equals(status)) {
				message = "Your payment is in process.";
				this.result.record("A10005", "Payment has not complete or in middle of processing");
			} else if("02".equals(status)) {
				message = "Your payment session is expired.";
				this.result.record("A10006", "Payment has been failed as expired.");
			} else {
				message = "Your payment is failed to proceed.";
				this.result.record("A10007", "Payment for the given transaction failed.  ");
			}
			showSuccessDialog(STEP_7, message);
		}
		return paid;
	}

    /**
     * Same mapping as handleStatusCode, but a failure is reported to the listener at once instead
     * of being shown in a dialog.
     */
    public boolean handlePaymentStatus(String status) {
		if (status.equals("00")) {
			return true;
		}
        String logInfo;
		if("01".equals(status)) {
			logInfo = "Payment has not complete or in middle of processing";
			this.result.record("A10005", logInfo);
		} else if("02".equals(status)) {
			logInfo = "Payment has been failed as expired.";
			this.result.record("A10006", logInfo);
		} else {
			logInfo = "Payment for the given transaction failed.  ";
			this.result.record("A10007", logInfo);
		}
		listener.onBack(flowStage, this.result.getBundle());
		return false;
	}
    
    protected static final int STEP_0 = 0;
    protected static final int STEP_1 = 1;
    protected static final int STEP_2 = 2;
    protected static final int STEP_3 = 3;
    protected static final int STEP_13 = 13;
    protected static final int STEP_16 = 16;
    protected static final int STEP_4 = 4;
    protected static final int STEP_5 = 5;
    protected static final int STEP_22 = 22;
    protected static final int STEP_23 = 23;
    protected static final int STEP_24 = 24;
    protected static final int STEP_25 = 25;
    protected static final int STEP_6 = 6;
    protected static final int STEP_7 = 7;
    protected static final int STEP_9 = 9;
    protected static final int STEP_8 = 8;
    protected static final int STEP_10 = 10;
    protected static final int STEP_11 = 11;
    protected static final int STEP_15 = 15;
    protected static final int STEP_12 = 12;
    protected static final int STEP_14 = 14;
    protected static final int STEP_17 = 17;
    protected static final int STEP_18 = 18;
    protected static final int STEP_19 = 19;
    protected static final int STEP_20 = 20;
    protected static final int STEP_21 = 21;

    public static boolean isSandbox() {
        return sandbox;
    }

    /**
     * A non-empty override wins; otherwise the scheme is http only in test mode, and the host is
     * the sandbox one only in sandbox mode. The built value ends in a slash, so callers append
     * paths such as payments? directly.
     */
    public static String baseUrl() {
    	if (!TextUtils.isEmpty(baseUrlOverride)) {
    		return baseUrlOverride;
    	} else {
            return (testMode ? "http://" : "https://") + (sandbox ? SANDBOX_PAYOUT_HOST : PAYOUT_HOST);
    	}
	}
    
    public static void setSandbox(boolean sandbox) {
        BasePayment.sandbox = sandbox;
    }
    
    static void setBaseUrl(String baseUrl) {
    	BasePayment.baseUrlOverride = baseUrl;
    }
    
    /**
     * testMode is true only when env equals the literal here, and false for null or empty.
     * Enabling it also turns on debug logging, but disabling it leaves Logger.debugEnabled
     * unchanged.
     */
    public static void setEnvironment(String env) {
    	BasePayment.testMode = TextUtils.isEmpty(env) ? false : "moltest1".equals(env);
    	Logger.debugEnabled = testMode ? true : Logger.debugEnabled;
    }
}
