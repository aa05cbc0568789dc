/*
 * Serializable APK url, launch class, package name, nullable isForce flag and mutable Remark list.
 */
package com.cw.sdk.http

import android.support.annotation.Keep
import java.io.Serializable

@Keep
data class VersionData(
    var apkUrl: String?,
    var apkLaunchClassName: String?,
    var apkPackageName: String?,
    var isForce: Boolean?,
    var remarkList: MutableList<Remark>
) : Serializable
