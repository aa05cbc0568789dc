/*
 * Forwards to android.util.Log, turning a null message into the text "null" before it is logged.
 */
package com.cw.sdk.log;

/**
 * The SDK's logging, over android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}
