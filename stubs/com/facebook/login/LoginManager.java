// Stand-in for the Facebook Login SDK's LoginManager: login starts a stand-in sign-in screen with
// startActivityForResult(FACEBOOK_REQUEST_CODE); the device answers with an activity result that
// reaches the CallbackManager: RESULT_OK with EXTRA_ID/EXTRA_NAME (optional EXTRA_TOKEN) -> onSuccess,
// RESULT_OK with EXTRA_ERROR -> onError, RESULT_CANCELED -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    /** Request code of the sign-in screen (the real SDK's login offset, 0xface). */
    public static final int FACEBOOK_REQUEST_CODE = 0xface;
    /** Action of the stand-in sign-in screen's intent (it resolves to nothing). */
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Answer extras. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The answer of a user who signed in with this account (deliver it with RESULT_OK). */
    public static Intent accountResult(String id, String name) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).registerCallback(FACEBOOK_REQUEST_CODE,
                new CallbackManager.Impl.Handler() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FACEBOOK_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new FacebookException("Unexpected login result: " + resultCode));
        } else if (data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (data.getStringExtra(EXTRA_ID) == null) {
            callback.onError(new FacebookException("Login answer without an account id"));
        } else {
            String id = data.getStringExtra(EXTRA_ID);
            String token = data.getStringExtra(EXTRA_TOKEN);
            AccessToken accessToken = new AccessToken(token != null ? token : "standin-fb-token-" + id,
                    id, data.getStringExtra(EXTRA_NAME));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
