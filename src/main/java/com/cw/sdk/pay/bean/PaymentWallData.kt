/*
 * Carries a Gson-decoded reply made of a data string and an integer state.
 */
package com.cw.sdk.pay.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PaymentWallData(
    @SerializedName("data")
    var data: String?,
    @SerializedName("state")
    var state: Int?
)
