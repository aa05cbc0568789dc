package com.jalbenex.payment.util;

import com.cw.sdk.log.Log;

/**
 * Debug log of the payment flow; silent unless debugEnabled.
 */
public final class Logger {
    public static boolean debugEnabled = false;

    public static void log(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }
}
