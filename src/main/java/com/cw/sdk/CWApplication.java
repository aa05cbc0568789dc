package com.cw.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The manifest's Application class: hands itself to CWSDK and forwards its lifecycle to the
 * application proxy.
 */
public class CWApplication extends Application {

    private IApplicationListener proxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached now, so the params can be read from assets and manifest.
        CWSDK.getInstance().setApplication(this);
        proxy = new CoolWinApplicationProxy();
        proxy.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onProxyCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        proxy.onTerminate();
    }
}
