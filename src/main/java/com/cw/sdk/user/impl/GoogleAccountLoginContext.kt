/*
 * Signs a user in with a Google account and out again, as one of the SDK's ILoginContext login
 * options. login builds sign-in options that ask for email and an ID token for the client id in
 * the SDK parameters, makes sure a result listener exists, then starts Google's sign-in intent
 * with request code 1020. The listener is created once and either registered on a SignInActivity
 * or set as the SDK-wide activity callback. It turns the returned account into a UserResult, or an
 * ApiException into a LoginError, and reports to the callback stored by the latest login. logout
 * signs out through the stored client, building one first if none exists.
 */
package com.cw.sdk.user.impl

import android.app.Activity
import android.content.Intent
import com.cw.sdk.ActivityCallbackAdapter
import com.cw.sdk.CWSDK
import com.cw.sdk.IActivityCallback
import com.cw.sdk.R
import com.cw.sdk.ui.LoginError
import com.cw.sdk.ui.SignInActivity
import com.cw.sdk.ui.UserResult
import com.cw.sdk.user.ILoginActivityCallback
import com.cw.sdk.user.ILoginCallback
import com.cw.sdk.user.ILoginContext
import com.cw.sdk.user.ILogoutCallback
import com.cw.sdk.util.LoginTypeConstants
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * @desc: google账号登录
 */
class GoogleAccountLoginContext : ILoginContext {

    override fun getLoginType(): Int = LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT

    override fun getNormalBgRes(): Int = R.drawable.google

    override fun getPressBgRes(): Int = R.drawable.google_l

    override fun getSelectBgRes(): Int = R.drawable.gg_select

    override fun getName(): String = "Google Account"

    /**
     * Created on the first login from a SignInActivity and reused by every later one.
     */
    private var loginActivityCallback: ILoginActivityCallback? = null

    /**
     * Set by each login and by a logout that finds none, so logout reuses the client of the latest
     * login.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Non-null once the listener has been handed to CWSDK, which keeps later logins from creating
     * and setting another.
     */
    private var activityCallback: IActivityCallback? = null
    // The caller of the latest login, whom the result listeners answer.
    private var loginCallback: ILoginCallback? = null
    /**
     * Both listeners ignore any result whose request code differs from this one.
     */
    private val requestCode: Int = 1020

    override fun login(callback: ILoginCallback, activity: Activity, vararg obj: Any) {
        val sdkParams = CWSDK.getInstance().sdkParams
        // logout reads the same key, so clients built there use the same options as here.
        val clientId = sdkParams.getString("google_account_client_id")
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(clientId)
            .build()

        // Stored before the listeners are checked, because a listener made by an earlier login
        // reads this field and so answers the current caller.
        loginCallback = callback
        if (activity is SignInActivity) {
            if (loginActivityCallback == null) {
                loginActivityCallback = object : ILoginActivityCallback {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        // resultCode is not read; success or failure is decided only by the task's
                        // result.
                        if (this@GoogleAccountLoginContext.requestCode == requestCode) {
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                // getResult throws ApiException when the sign-in carried in the
                                // intent failed. A null account leaves both email and name null.
                                val account = task.getResult(ApiException::class.java)
                                val email = account?.email
                                val name = account?.displayName

                                // The display name fills both the second and the third argument.
                                val userResult = UserResult(LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT,
                                    name,
                                    name, email)
                                loginCallback?.success(userResult)
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                // The ApiException status code indicates the detailed failure reason.
                                val error =
                                    LoginError(LoginError.Code_Exception,
                                        e.message,
                                        LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT)
                                // The error carries the exception message with Code_Exception, not
                                // the ApiException status code.
                                loginCallback?.failed(error)
                            }
                        }
                    }
                }
            }
            // Each sign-in screen gets the listener; a screen ignores it when it has it already.
            activity.registerActivityCallback(loginActivityCallback)
        } else {
            // Activities other than SignInActivity get their results through the callback set on
            // CWSDK.
            if (activityCallback == null) {
                val adapterCallback = object : ActivityCallbackAdapter() {
                    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                        if (this@GoogleAccountLoginContext.requestCode == requestCode) {
                            // Same handling as the SignInActivity listener above, reporting to the
                            // same stored loginCallback.
                            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                            try {
                                val account = task.getResult(ApiException::class.java)
                                val email = account?.email
                                val name = account?.displayName

                                val userResult = UserResult(LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT,
                                    name,
                                    name, email)
                                loginCallback?.success(userResult)
                            } catch (e: ApiException) {
                                e.printStackTrace()
                                // The ApiException status code indicates the detailed failure reason.
                                val error =
                                    LoginError(LoginError.Code_Exception,
                                        e.message,
                                        LoginTypeConstants.LOGIN_GOOGLE_ACCOUNT)
                                loginCallback?.failed(error)
                            }
                        }
                    }
                }
                activityCallback = adapterCallback
                CWSDK.getInstance().setActivityCallback(adapterCallback)
            }
        }

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso)
        // The result for this request code is what the listener above waits for. signInIntent
        // comes from the client built just before.
        activity.startActivityForResult(mGoogleSignInClient?.signInIntent, this.requestCode)
    }

    override fun logout(callback: ILogoutCallback) {
        // With no client from an earlier login, one is built on the SDK's context with the same
        // options login uses.
        if (mGoogleSignInClient == null) {
            println("mGoogleSignInClient is null ,now to create")
            val sdkParams = CWSDK.getInstance().sdkParams
            val clientId = sdkParams.getString("google_account_client_id")
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build()
            mGoogleSignInClient = GoogleSignIn.getClient(CWSDK.getInstance().context, gso)
        }
        // The complete listener fires besides the success, failure or cancel one: log out once.
        val logoutOnce = lazy { callback.logout() }
        // Whichever listener runs first triggers callback.logout through the lazy value, and the
        // rest find it already computed. The callback runs whether sign-out succeeded, failed or
        // was cancelled.
        mGoogleSignInClient?.signOut()
            ?.addOnCompleteListener { logoutOnce.value }
            ?.addOnFailureListener { logoutOnce.value }
            ?.addOnCanceledListener { logoutOnce.value }
            ?.addOnSuccessListener { logoutOnce.value }
    }
}
