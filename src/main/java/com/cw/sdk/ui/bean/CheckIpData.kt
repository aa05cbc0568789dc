/*
 * Gson-mapped response holding a state code and an optional Data payload.
 */
package com.cw.sdk.ui.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class CheckIpData(
    @SerializedName("data") var data: Data?,
    @SerializedName("state") var state: Int?
)
