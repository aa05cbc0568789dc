/*
 * Adapts DeskSDK to ICustomService. The constructor initializes DeskSDK without using its activity
 * argument, show and close delegate to DeskSDK, and isSupportMethod accepts any name.
 */
package com.cw.sdk;

import android.app.Activity;

public class DeskCustomService implements ICustomService {

    public DeskCustomService(Activity context) {
        DeskSDK.getInstance().init();
    }

    @Override
    public void show() {
        DeskSDK.getInstance().show();
    }

    @Override
    public void close() {
        DeskSDK.getInstance().close();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}
