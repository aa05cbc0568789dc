package com.jalbenex.payment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalbenex.payment.handler.BasePayment;
import com.jalbenex.payment.handler.CarrierBillingPayment;
import com.jalbenex.payment.handler.ListenerDispatcher;
import com.jalbenex.payment.model.Credentials;
import com.jalbenex.payment.util.Logger;

/**
 * Entry point of the carrier billing client: keeps the merchant's credentials and starts a flow.
 */
public class MOLPayment {
    private static boolean testMode = false;
    private final Credentials credentials;

    /**
     * Test mode is the sandbox: result codes shown in dialogs, debug log on, and the SMS step
     * simulated.
     */
    public static void setTestMode(boolean on) {
        testMode = on;
        BasePayment.setSandbox(on);
        if (on) {
            Logger.debugEnabled = true;
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public MOLPayment(Activity activity, String secretKey, String applicationCode) {
        credentials = new Credentials(secretKey, applicationCode);
    }

    /**
     * Starts the carrier billing flow. Throws SecurityException while READ_PHONE_STATE is not
     * granted; the caller asks for it and calls again.
     */
    public void pay(Activity activity, Bundle params, PaymentListener listener) {
        if (activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("READ_PHONE_STATE not granted");
        }
        ListenerDispatcher dispatcher = new ListenerDispatcher();
        dispatcher.configure(activity, listener);
        new CarrierBillingPayment(activity, credentials, params, dispatcher);
    }
}
