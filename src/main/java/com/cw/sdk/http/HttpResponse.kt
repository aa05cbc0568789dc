/*
 * Envelope of string state, msg and typed data; "1" marks success.
 */
package com.cw.sdk.http

class HttpResponse<T> {
    companion object {
        val CODE_SUCCESS = "1"
        val CODE_UN_REGISTER = "6"
    }

    var state: String? = null
    var msg: String? = null
    var data: T? = null
}
