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
            val downloadDirPath = storeDir.absolutePath + "/Download"
            return File(downloadDirPath)
        }

        fun getFormatSize(size: Double): String {
            val kiloByte = size / 1024
            if (kiloByte < 1) {
                return "0K"
            }

            val megaByte = kiloByte / 1024
            if (megaByte < 1) {
                val result1 = BigDecimal(kiloByte.toString())
                return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB"
            }

            val gigaByte = megaByte / 1024
            if (gigaByte < 1) {
                val result2 = BigDecimal(megaByte.toString())
                return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB"
            }

            val teraBytes = gigaByte / 1024
            return if (teraBytes < 1) {
                val result3 = BigDecimal(gigaByte.toString())
                result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB"
            } else {
                val result4 = BigDecimal(teraBytes)
                result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "TB"
            }
        }
    }
}
