/*
 * Helpers for the update feature: where downloads are stored, and how a byte count is shown as a
 * readable size.
 */
package com.cw.sdk.update.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * @desc: 文件夹管理类
 */
class FileManager {

    companion object {

        /**
         * The app's own download folder on external storage (other apps cannot write to it)
         */
        fun downloadDir(context: Context): File {
            val storeDir = context.getExternalFilesDir(null)
            // The Download folder is only named here; this method does not create it.
            val downloadDirPath = storeDir.absolutePath + "/Download"
            return File(downloadDirPath)
        }

        /**
         * Divides by 1024 at each step and stops at the first unit whose value is under 1024,
         * rounding half up to two decimals. For example, 1536.0 gives 1.5 KB, shown as "1.50KB",
         * while anything under 1024 gives "0K".
         */
        fun getFormatSize(size: Double): String {
            val kiloByte = size / 1024
            if (kiloByte < 1) {
                return "0K"
            }

            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }

            val teraBytes = gigaByte / 1024
            return if (teraBytes < 1) {
                BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            } else {
                // Unlike the other branches, this BigDecimal is built from the double itself
                // rather than its string, so the rounding applies to the exact binary value.
                BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "TB"
            }
        }
    }
}
