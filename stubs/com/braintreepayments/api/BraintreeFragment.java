// Stand-in for Braintree's BraintreeFragment (2.x): takes only client tokens the stand-in server
// issued (prefix CLIENT_TOKEN_PREFIX) and keeps the listeners PayPal checkouts report to.
// The buyer cancels by default; only tests call setPaid(true) to make checkouts answer a nonce.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment {

    /** Prefix of the client tokens the stand-in server issues. */
    public static final String CLIENT_TOKEN_PREFIX = "standin-client-token-";

    private static boolean paid;

    private final Activity activity;
    final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment(Activity activity) {
        this.activity = activity;
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization)
            throws InvalidArgumentException {
        if (activity == null) {
            throw new InvalidArgumentException("Activity is null");
        }
        if (authorization == null || !authorization.startsWith(CLIENT_TOKEN_PREFIX)) {
            throw new InvalidArgumentException("Authorization provided is invalid: " + authorization);
        }
        return new BraintreeFragment(activity);
    }

    /** Test-only switch: true makes the buyer approve PayPal checkouts. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    public void addListener(BraintreeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getReturnUrlScheme() {
        return activity.getPackageName().toLowerCase().replace("_", "") + ".braintree";
    }

    /** The stand-in never fetches the customer's vaulted payment methods. */
    public boolean hasFetchedPaymentMethodNonces() {
        return false;
    }
}
