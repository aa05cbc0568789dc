// Stand-in for Google Sign-In's GoogleSignIn: clients, and the account from the sign-in screen's
// answer. The device answers the sign-in intent with an activity result: accountResult(email, name)
// gives the account; no data (or no email) is a canceled sign-in (ApiException, status 12501).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** Action of the stand-in sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.standin.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** Answer extras. */
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_NAME = "name";
    /** Status code of a sign-in the user canceled. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /** The answer of a user who picked this account (deliver it with RESULT_OK). */
    public static Intent accountResult(String email, String name) {
        return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, name);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED, "Sign in action cancelled"));
        }
        // A stable numeric id and an id token for this email.
        String id = String.valueOf(Math.abs((long) email.toLowerCase().hashCode()));
        return Tasks.forResult(new GoogleSignInAccount(id, email, data.getStringExtra(EXTRA_NAME),
                "standin-id-token-" + id));
    }
}
