/*
 * Holds the server's verification reply without setters. The two-argument constructor makes a
 * failure with only state and message, leaving userID 0 and the other strings null; the full
 * constructor chains to it and adds the user's ids, token and extension.
 */
package com.cw.sdk.verify;

/**
 * The answer of the login verification; state 1 means verified.
 */
public class UToken {
    private int state;
    private String msg;
    private int userID;
    private String token;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;

    /**
     * A failed verification with its message.
     */
    public UToken(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public UToken(int state, String msg, int userID, String token, String sdkUserID,
                  String sdkUsername, String extension) {
        // Chaining keeps state and msg assigned in one place for both constructors.
        this(state, msg);
        this.userID = userID;
        this.token = token;
        this.sdkUserID = sdkUserID;
        this.sdkUsername = sdkUsername;
        this.extension = extension;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public int getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getExtension() {
        return extension;
    }
}
