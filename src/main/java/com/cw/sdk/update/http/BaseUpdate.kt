/*
 * Defines the download contract: download, cancel and recycle, plus listener callbacks for start,
 * progress, completion and failure. The companion's get returns a SimpleUpdate.
 */
package com.cw.sdk.update.http

abstract class BaseUpdate {

    abstract fun download(url: String, savePath: String, fileName: String)

    abstract fun cancel()

    abstract fun recycle()

    companion object {

        fun get(onUpdateListener: OnUpdateListener?): BaseUpdate {
            // Each call builds a new SimpleUpdate, so callers never share a listener or cancel
            // state.
            return SimpleUpdate(onUpdateListener)
        }
    }

    interface OnUpdateListener {
        fun onUpdateComplete(url: String, savePath: String, fileName: String)
        fun onUpdateFail(url: String, code: HttpCode, error: String?)
        fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long)
        fun onUpdating(url: String, savePath: String, fileName: String, downloadLength: Long, fileLength: Long, progress: Int)
    }
}
