/*
 * Gson-mapped payload: package URL, image URL list and an enter-game flag, each nullable.
 */
package com.cw.sdk.ui.bean

import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Data(
    @SerializedName("pkgUrl") var pkgUrl: String?,
    @SerializedName("imgList") var imgList: List<String>?,
    @SerializedName("isEnterGame") var isEnterGame: Boolean?
)
