/*
 * Declares hooks that match an Android Activity's lifecycle and event callbacks, so that an
 * implementer can receive each activity event.
 */
package com.cw.sdk;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
	void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate();

    void onNewIntent(Intent intent);

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

}
