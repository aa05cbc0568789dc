/*
 * Nullable holder for one product: icon, name, points, unit, id and desc.
 */
package com.cw.sdk.bonus.bean

import android.support.annotation.Keep

@Keep
class ProductsItem {

    var icon: String? = null
    var name: String? = null
    var points: String? = null
    var unit: String? = null
    var id: String? = null
    var desc: String? = null
}
