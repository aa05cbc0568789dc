// Stand-in for Stripe's AuthenticationException (3.x): a key that is not a publishable key.
package com.stripe.android.exception;

public class AuthenticationException extends StripeException {
    public AuthenticationException(String message) {
        super(message);
    }
}
