/*
 * Gives an IActivityCallback whose eleven methods all do nothing. A plugin can register a subclass
 * through CWSDK.setActivityCallback and override only the activity events it needs, and CWSDK then
 * forwards each event to every registered callback in turn.
 */
package com.cw.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * IActivityCallback with every method a no-op, so subclasses override only what they need.
 */
public class ActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
