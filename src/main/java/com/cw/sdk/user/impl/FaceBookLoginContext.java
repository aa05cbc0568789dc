/*
 * Runs a Facebook sign-in and reports the outcome to an ILoginCallback as a UserResult or
 * LoginError. login stores the callback, obtains a CallbackManager and starts the read-permission
 * login. Activity results reach that manager through onActivityResult, which leads to onSuccess,
 * onCancel or onError. onSuccess keeps the LoginResult and fires an asynchronous Graph request
 * whose answer lands in onCompleted, which builds the result. The fields are shared across these
 * steps, so login must run first.
 */
package com.cw.sdk.user.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cw.sdk.R;
import com.cw.sdk.ui.LoginError;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.cw.sdk.user.ILoginActivityCallback;
import com.cw.sdk.user.ILoginCallback;
import com.cw.sdk.user.ILoginContext;
import com.cw.sdk.user.ILogoutCallback;
import com.cw.sdk.util.LoginTypeConstants;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import org.json.JSONObject;

public class FaceBookLoginContext implements ILoginContext, FacebookCallback<LoginResult>,
        GraphRequest.GraphJSONObjectCallback, ILoginActivityCallback {

    /**
     * Set only by a login that gets past its checks; onActivityResult needs it, so results must
     * not arrive before such a login.
     */
    private CallbackManager callbackManager;
    /**
     * Listener from the latest login call; onCancel, onError and onCompleted all report to it.
     */
    private ILoginCallback callback;
    /**
     * Kept from onSuccess so onCompleted can attach the access token string to the UserResult.
     */
    private LoginResult loginResult;

    @Override
    public int getNormalBgRes() {
        return R.drawable.facebook;
    }

    @Override
    public int getPressBgRes() {
        return R.drawable.facebook_l;
    }

    @Override
    public int getSelectBgRes() {
        return R.drawable.fb_select;
    }

    @Override
    public void login(ILoginCallback callback, Activity activity, Object... ext) {
        Log.d("CWSDK", "facebook login called");
        this.callback = callback;
        // SignInActivity forwards its activity results here, so a fresh manager is enough; any
        // other host must pass its own CallbackManager as the first ext value.
        if (activity instanceof SignInActivity) {
            ((SignInActivity) activity).registerActivityCallback(this);
            callbackManager = CallbackManager.Factory.create();
        } else if (ext.length != 0 && ext[0] instanceof CallbackManager) {
            callbackManager = (CallbackManager) ext[0];
        } else {
            Log.e("CWSDK", "activity is not SignInActivity, need FacebookCallbackManager");
            // With no manager from either source, no login starts and the callback is never told.
            return;
        }

        // Registering before starting the login lets the result reach onSuccess, onCancel or
        // onError.
        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void logout(ILogoutCallback callback) {
        // A failure while signing out of Facebook is only printed; the caller's logout callback is
        // still invoked.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.logout();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("CWSDK", "Facebook onSuccess");
        this.loginResult = loginResult;
        // This object is also the GraphJSONObjectCallback, so the response comes back through
        // onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business,id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel() {
        Log.d("CWSDK", "Facebook onCancel");
        callback.failed(new LoginError(LoginError.Code_UserCancel, "user canceled !", getLoginType()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(FacebookException exception) {
        Log.d("CWSDK", "Facebook onError:" + exception.toString());
        callback.failed(new LoginError(LoginError.Code_Exception, exception.getMessage(), getLoginType()));
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        // A null object means the Graph request returned no user data, reported as an auth error.
        if (object != null) {
            Log.d("CWSDK", "Facebook login success object -> " + object.toString());
            Log.d("CWSDK", "Facebook login success response -> " + response.getRawResponse());
            Log.d("CWSDK", "Facebook login success json -> " + response.getJSONObject());
            Log.d("CWSDK", "Facebook login success arr -> " + response.getJSONArray());

            // name is passed twice, token_for_business once, then the access token from onSuccess;
            // missing fields become empty strings through optString.
            UserResult userResult = new UserResult(getLoginType(), object.optString("name"),
                    object.optString("name"), object.optString("token_for_business"),
                    loginResult.getAccessToken().getToken());
            callback.success(userResult);
        } else {
            Log.d("CWSDK", "Facebook object=null");
            callback.failed(new LoginError(LoginError.Code_AuthError, "request data failed!", getLoginType()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CWSDK", "Facebook onActivityResult");
        // The Facebook manager then calls onSuccess, onCancel or onError on this object.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getLoginType() {
        return LoginTypeConstants.LOGIN_FACEBOOK;
    }

    @Override
    public String getName() {
        return "FaceBook";
    }
}
