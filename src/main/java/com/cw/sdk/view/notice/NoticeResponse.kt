/*
 * Pairs a state string with a possibly null list of notices.
 */
package com.cw.sdk.view.notice

import android.support.annotation.Keep

@Keep
data class NoticeResponse(
    var state: String?,
    var data: List<Notice>?
)
