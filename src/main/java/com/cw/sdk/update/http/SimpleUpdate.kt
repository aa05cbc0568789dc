/*
 * Downloads a file with NoHttp's synchronous executor on an Anko background thread and passes each
 * download event to the listener on the UI thread. The total length is recorded in onStart and
 * reused by later progress reports. recycle drops the listener, so callbacks already queued reach
 * nothing. On cancellation the partial file is deleted.
 */
package com.cw.sdk.update.http

import com.cw.sdk.update.utils.KLog
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SimpleUpdate(internal var mUpdateListener: OnUpdateListener?) : BaseUpdate() {

    private var mIsCancel = false //用户是否取消更新

    internal val TAG: String = javaClass.name

    /**
     * The lock covers only the scheduling of the doAsync block, which returns at once, so two
     * downloads can still run at the same time.
     */
    @Synchronized
    override fun download(url: String, savePath: String, fileName: String) {
        // 在后台线程同步下载，回调切回主线程
        doAsync {
            val request = DownloadRequest(url, RequestMethod.GET, savePath, fileName, true, true)
            // Set by onStart and read by onProgress; it stays 0 if a progress report comes before
            // the start report.
            var fileLength = 0L
            // The listener callbacks run on this background thread, so each one that reaches the
            // listener posts its work with uiThread.
            SyncDownloadExecutor.INSTANCE.execute(0, request, object : DownloadListener {
                override fun onDownloadError(what: Int, exception: Exception?) {
                    // The exception is reduced to an HttpCode for the listener, but the message it
                    // receives is the same fixed text for every code.
                    val code = HttpCode.of(exception)
                    uiThread {
                        mUpdateListener?.onUpdateFail(url, code, "下载失败")
                        KLog.d(TAG, "update fail, url=$url, code=$code, $exception")
                    }
                }

                override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers?, allCount: Long) {
                    fileLength = allCount
                    uiThread {
                        mUpdateListener?.onUpdateStart(url, savePath, fileName, allCount)
                    }
                }

                // The listener is not told about the cancellation; the only effect is removing the
                // partial file, on the download thread.
                override fun onCancel(what: Int) {
                    deleteFile(savePath, fileName)
                }

                override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
                    uiThread {
                        mUpdateListener?.onUpdating(url, savePath, fileName, fileCount, fileLength, progress)
                    }
                }

                // The filePath the executor reports is ignored; the listener gets back the
                // savePath and fileName it passed in.
                override fun onFinish(what: Int, filePath: String?) {
                    uiThread { mUpdateListener?.onUpdateComplete(url, savePath, fileName) }
                }
            })
        }
    }

    /**
     * 删除下载中取消的未下载完成的安装文件
     */
    internal fun deleteFile(savePath: String, fileName: String) {
        val file = File(savePath + "/" + fileName)
        // A missing path or a directory is skipped without any log.
        if (file.isFile && file.exists()) {
            if (file.delete()) {
                KLog.e("下载取消，删除不完整的安装包")
            } else {
                KLog.e("更新版删除失败")
            }
        }
    }

    /**
     * Only NETWORK_NOT_CONNECTED maps to the connection-failure text; every other code gets the
     * generic download-failure text.
     */
    private fun error(code: HttpCode): String {
        return if (code == HttpCode.NETWORK_NOT_CONNECTED) "网络连接失败"
        else "下载失败"
    }

    override fun cancel() {
        mIsCancel = true
        KLog.e("下载取消")
    }

    override fun recycle() {
        mIsCancel = true
        // Every callback reaches the listener through a safe call, so after this line any queued
        // callback does nothing.
        mUpdateListener = null
        KLog.d("finish回收资源")
    }

    //=======================================private=================================================
    private fun createOkHttpClient(): OkHttpClient {
        val b = OkHttpClient.Builder()
        b.connectTimeout(30, TimeUnit.SECONDS)
        b.readTimeout(30, TimeUnit.SECONDS)
        return b.build()
    }
}
