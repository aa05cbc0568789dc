package com.cw.sdk.update.net

/**
 * Download failure codes.
 */
enum class Code(val value: Int) {
    UNKNOWN(0),
    NETWORK_NOT_CONNECTED(1);

    companion object {
        /** The code with this value, or UNKNOWN. */
        fun mapIntValue(value: Int): Code = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
