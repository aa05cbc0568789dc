package com.cw.sdk.update.net

import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Download failure codes.
 */
enum class Code {
    UNKNOWN,
    NETWORK_NOT_CONNECTED;

    companion object {
        /** The code of a download's exception: no connection for connect and unknown-host errors. */
        fun of(exception: Exception?): Code =
            if (exception is ConnectException || exception is UnknownHostException) NETWORK_NOT_CONNECTED else UNKNOWN
    }
}
