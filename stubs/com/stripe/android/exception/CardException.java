// Stand-in for Stripe's CardException (3.x): a card the stand-in refused (code e.g. "card_declined").
package com.stripe.android.exception;

public class CardException extends StripeException {
    private final String code;

    public CardException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
