/*
 * Creates this file together with any missing parent directories; if the path is already a
 * directory, only mkdirs runs.
 */
package com.cw.sdk.update.extend

import java.io.File
import java.io.IOException

@Throws(IOException::class)
fun File.createFileWithDir() {
    if (this.isDirectory) {
        this.mkdirs()
    } else {
        val parent = this.parentFile
        if (!parent.exists()) {
            if (parent.mkdirs()) this.createNewFile()
        } else {
            this.createNewFile()
        }
    }
}
