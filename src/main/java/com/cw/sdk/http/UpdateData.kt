/*
 * Serializable pair of an integer state and its VersionData payload.
 */
package com.cw.sdk.http

import android.support.annotation.Keep
import java.io.Serializable

@Keep
class UpdateData(
    var state: Int,
    var data: VersionData
) : Serializable
