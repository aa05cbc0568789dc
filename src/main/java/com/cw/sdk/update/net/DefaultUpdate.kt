/*
 * Downloads a file on a background thread and reports each stage to an optional listener on the UI
 * thread. The download callbacks share the local fileLength: onStart records the total size and
 * later progress reports pass it on. A cancelled download deletes its partial file and sends no
 * listener callback. recycle clears the listener, after which every callback is dropped through
 * the null-safe calls.
 */
package com.cw.sdk.update.net

import com.cw.sdk.update.utils.KLog
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * 网络工具
 */
class DefaultUpdate(private var mUpdateListener: AbstractUpdate.OnUpdateListener?) : AbstractUpdate() {
    private val TAG = javaClass.name
    private var mIsCancel = false

    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build()
    }

    override
    /**
     * The lock covers only scheduling the doAsync block, so it is released before the transfer
     * begins and does not stop two downloads running at once.
     */
    @Synchronized
    fun download(url: String, savePath: String, fileName: String) {
        doAsync {
            val request = DownloadRequest(url, RequestMethod.GET, savePath, fileName, true, true)
            // Stays 0 until onStart runs, so any progress reported before then carries a total of
            // 0.
            var fileLength = 0L
            // execute blocks this background thread until the transfer ends; no listener reads the
            // request id 0.
            SyncDownloadExecutor.INSTANCE.execute(0, request, object : DownloadListener {
                override fun onFinish(what: Int, filePath: String?) {
                    //下载完成时调用。
                    uiThread {
                        mUpdateListener?.onUpdateComplete(url, savePath, fileName)
                    }
                }

                override fun onDownloadError(what: Int, exception: Exception?) {
                    //下载错误时调用。
                    val code = Code.of(exception)
                    // The code is worked out on the worker thread, and the UI thread turns it into
                    // the user-facing text.
                    uiThread {
                        mUpdateListener?.onUpdateFail(url, code, error(code))
                        KLog.d(TAG, "update fail, url=$url, code=$code, $exception")
                    }
                }

                // Runs on the worker thread.
                override fun onCancel(what: Int) {
                    //取消下载时调用，删除不完整的文件。
                    deleteFile(savePath, fileName)
                }

                override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
                    //更新下载进度时调用。
                    uiThread {
                        // fileCount is passed as the downloaded length.
                        mUpdateListener?.onUpdating(url, savePath, fileName, fileCount, fileLength, progress)
                    }
                }

                override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers?, allCount: Long) {
                    //开始下载时调用。
                    fileLength = allCount
                    uiThread {
                        mUpdateListener?.onUpdateStart(url, savePath, fileName, allCount)
                    }
                }
            })

        }
    }

    /**
     * 删除文件
     * @param savePath
     * @param fileName
     */
    private fun deleteFile(savePath: String, fileName: String) {
        val f = File(savePath + "/" + fileName)
        // A missing path or a directory is left alone.
        if (!f.isFile || !f.exists()) {
            return
        }
        if (f.delete()) {
            KLog.e("下载取消，删除不完整的安装包")
        } else {
            KLog.e("更新版删除失败")
        }
    }

    /**
     * NETWORK_NOT_CONNECTED maps to "网络连接失败" and every other code to "下载失败".
     */
    private fun error(code: Code): String {
        if (code == Code.NETWORK_NOT_CONNECTED) {
            return "网络连接失败"
        }
        return "下载失败"
    }

    override fun cancel() {
        mIsCancel = true
        KLog.e("下载取消")
    }

    override fun recycle() {
        mIsCancel = true
        // Blocks already queued by uiThread then find a null listener and do nothing.
        mUpdateListener = null
        KLog.d("finish回收资源")
    }
}
