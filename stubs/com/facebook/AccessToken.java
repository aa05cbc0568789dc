// Stand-in for the Facebook SDK's AccessToken: the token of a signed-in account, with the account's
// id and name that the Graph "me" stand-in answers.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String name;

    public AccessToken(String token, String userId, String name) {
        this.token = token;
        this.userId = userId;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /** The account's display name (the stand-in keeps it with the token). */
    public String getName() {
        return name;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
