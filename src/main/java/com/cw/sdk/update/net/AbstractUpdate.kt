package com.cw.sdk.update.net

/**
 * 抽象网络工具
 */
abstract class AbstractUpdate {

    /**
     * Download file.
     *
     * @param url      路径
     * @param savePath savePath
     * @param fileName fileName
     */
    abstract fun download(url: String, savePath: String, fileName: String)

    /**
     * 销毁资源
     */
    abstract fun recycle()

    /**
     * cancel task
     */
    abstract fun cancel()

    companion object {

        // Each call builds a new DefaultUpdate, so instances share no state. A null listener is
        // allowed and simply receives no callbacks.
        operator fun get(mOnUpdateListener: OnUpdateListener?): AbstractUpdate {
            return DefaultUpdate(mOnUpdateListener)
        }
    }

    /**
     * 监听器
     */
    interface OnUpdateListener {

        /**
         * 开始下载
         * @param url         url
         * @param savePath    savePath
         * @param fileName    fileName
         * @param fileLength  选取文件长度
         */
        fun onUpdateStart(url: String, savePath: String, fileName: String, fileLength: Long)

        /**
         * 下载进度
         * @param url           url
         * @param savePath      savePath
         * @param fileName      fileName
         * @param fileLength    文件长度
         * @param progress      百分比
         */
        fun onUpdating(url: String, savePath: String, fileName: String, downloadLength: Long, fileLength: Long, progress: Int)

        /**
         * 下载完成
         * @param url       url
         * @param savePath  savePath
         * @param fileName  fileName
         */
        fun onUpdateComplete(url: String, savePath: String, fileName: String)

        /**
         * 下载失败
         * @param url       url
         * @param code      错误码
         * @param error     错误信息
         */
        fun onUpdateFail(url: String, code: Code, error: String?)
    }
}
