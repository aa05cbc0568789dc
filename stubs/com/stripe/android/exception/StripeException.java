// Stand-in for Stripe's StripeException (3.x): base of the Stripe errors.
package com.stripe.android.exception;

public abstract class StripeException extends Exception {
    public StripeException(String message) {
        super(message);
    }
}
