package com.cw.sdk.update.net

/**
 * Download failure codes.
 */
enum class Code {
    UNKNOWN,
    NETWORK_NOT_CONNECTED
}
