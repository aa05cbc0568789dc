/*
 * Companion functions forward to the SDK's Log; the one-argument forms use the tag "CWSDK".
 */
package com.cw.sdk.update.utils

import com.cw.sdk.log.Log

/**
 * Kotlin-side logging (Java calls KLog.Companion.d / e).
 */
class KLog {
    companion object {
        private const val TAG = "CWSDK"

        fun d(msg: String?) = Log.d(TAG, msg)

        fun d(tag: String?, msg: String?) = Log.d(tag, msg)

        fun e(msg: String?) = Log.e(TAG, msg)
    }
}
