/*
 * Holds one notice: the image to show and the link its tap opens.
 */
package com.cw.sdk.view.notice

import android.support.annotation.Keep

@Keep
data class Notice(
    var imgUrl: String?,
    var forwardUrl: String?
)
