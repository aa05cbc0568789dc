/*
 * Holds a login failure's error code, message and login type, set once by the constructor with no
 * setters.
 */
package com.cw.sdk.ui;

/**
 * Why a login failed, and with which login type.
 */
public class LoginError {
    /**
     * The constructor accepts any string for errorCode; these three constants are the named codes.
     */
    public static final String Code_UserCancel = "user_cancel";
    public static final String Code_Exception = "exception";
    public static final String Code_AuthError = "auth_error";

    private String errorCode;
    private String message;
    private int loginType;

    public LoginError(String errorCode, String message, int loginType) {
        this.errorCode = errorCode;
        this.message = message;
        this.loginType = loginType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getLoginType() {
        return loginType;
    }
}
