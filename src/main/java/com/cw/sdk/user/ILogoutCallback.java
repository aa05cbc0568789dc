/*
 * Notified by a login context once its logout attempt has ended.
 */
package com.cw.sdk.user;

public interface ILogoutCallback {
    void logout();
}
