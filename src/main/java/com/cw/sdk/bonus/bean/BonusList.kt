/*
 * Nullable holder for phone, points, rule, unit and a list of products.
 */
package com.cw.sdk.bonus.bean

import android.support.annotation.Keep

@Keep
class BonusList {

    var phone: String? = null
    var points: String? = null
    var rule: String? = null
    var unit: String? = null
    var products: List<ProductsItem>? = null


}
