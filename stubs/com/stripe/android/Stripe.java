// Stand-in for the Stripe client (3.x API shape): refuses keys that are not publishable ("pk_");
// createToken declines the card by default (onError) and only answers a token when a test called
// setPaid(true). Answers arrive on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.exception.CardException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    private static boolean paid;

    public Stripe(Context context, String publishableKey) throws AuthenticationException {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new AuthenticationException("Invalid Publishable Key: " + publishableKey);
        }
    }

    /** Test-only switch: true makes createToken answer a token. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card == null || !card.validateCard()) {
                    callback.onError(new CardException("Your card's details are invalid.", "invalid_card"));
                } else if (!paid) {
                    callback.onError(new CardException("Your card was declined.", "card_declined"));
                } else {
                    callback.onSuccess(new Token("tok_standin_" + UUID.randomUUID(), card));
                }
            }
        });
    }
}
