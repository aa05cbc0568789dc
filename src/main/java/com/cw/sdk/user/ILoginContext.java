package com.cw.sdk.user;

import android.app.Activity;

/**
 * A login provider offered by the SDK; instances are created and cached per login type by
 * LoginContextCreatorUtils.
 */
public interface ILoginContext {

    String getName();

    int getLoginType();

    int getNormalBgRes();

    int getPressBgRes();

    int getSelectBgRes();

    /**
     * @param callback  The login callback listener.
     * @param activity  If this activity is parent activity of the current view. It can be used for login.
     * @param ext       If this activity is not the current activity. Will be used for login extensions.
     */
    void login(ILoginCallback callback, Activity activity, Object... ext);

    void logout(ILogoutCallback callback);
}
