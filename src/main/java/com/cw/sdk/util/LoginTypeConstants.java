package com.cw.sdk.util;

/**
 * Login type constants will be used for SDK Context.
 *
 */
public final class LoginTypeConstants {

    /**
     * Values are used as SparseArray keys in LoginContextCreatorUtils and must stay distinct.
     */
    public static final int LOGIN_GOOGLE = 1;
    public static final int LOGIN_FACEBOOK = 3;
    public static final int LOGIN_GUEST = 9;
    public static final int LOGIN_GOOGLE_ACCOUNT = 6;
}
