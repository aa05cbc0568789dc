package com.cw.sdk.user;

import android.content.Intent;

/**
 * Login with requirement of activity.
 *
 */
public interface ILoginActivityCallback {

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     * @param resultCode The integer result code returned by the child activity
     *                   through its setResult().
     * @param data An Intent, which can return result data to the caller
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
