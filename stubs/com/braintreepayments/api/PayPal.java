// Stand-in for Braintree's PayPal checkout: by default the buyer cancels (no nonce, no call);
// when BraintreeFragment.setPaid(true), the nonce listeners get a new nonce on the main thread.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.UUID;

public class PayPal {

    public static void requestOneTimePayment(final BraintreeFragment fragment, PayPalRequest request) {
        if (fragment == null) {
            return;
        }
        Log.d("PayPal", "one-time payment " + request.getAmount() + " " + request.getCurrencyCode()
                + " (" + request.getIntent() + "), paid=" + BraintreeFragment.isPaid());
        if (!BraintreeFragment.isPaid()) {
            return; // the buyer cancels
        }
        final PaymentMethodNonce nonce = new PaymentMethodNonce("standin-nonce-" + UUID.randomUUID());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BraintreeListener l : new ArrayList<>(fragment.listeners)) {
                    if (l instanceof PaymentMethodNonceCreatedListener) {
                        ((PaymentMethodNonceCreatedListener) l).onPaymentMethodNonceCreated(nonce);
                    }
                }
            }
        });
    }
}
