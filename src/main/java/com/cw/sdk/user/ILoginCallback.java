package com.cw.sdk.user;

import com.cw.sdk.ui.LoginError;
import com.cw.sdk.ui.UserResult;

/**
 * Login success and failed callback methods.
 *
 */
public interface ILoginCallback {

    /**
     * This method will be called when login successful.
     *
     * @param userResult User result entity.
     */
    void success(UserResult userResult);

    /**
     * This method will be called when login failed.
     *
     * @param error Login fail error entity.
     */
    void failed(LoginError error);
}
