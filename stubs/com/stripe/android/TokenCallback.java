// Stand-in for Stripe's TokenCallback (3.x): the answer of Stripe.createToken.
package com.stripe.android;

import com.stripe.android.model.Token;

public abstract class TokenCallback {
    public abstract void onError(Exception error);

    public abstract void onSuccess(Token token);
}
