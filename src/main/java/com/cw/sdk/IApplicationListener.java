package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle hooks, called by CWApplication (attach before create).
 */
public interface IApplicationListener {
    void onProxyCreate();

    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
