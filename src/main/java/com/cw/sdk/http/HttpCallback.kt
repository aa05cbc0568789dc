/*
 * OkHttp Callback that routes each outcome to subclass hooks: a successful response's body string
 * goes to onResponse(String), and an IOException or unsuccessful status goes to onError.
 * showLoading and loadedFinish are left to subclasses and are not called here.
 */
package com.cw.sdk.http

import com.cw.sdk.update.utils.KLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

    /**
     * 网络请求回调
     */

    abstract class HttpCallback : Callback {
        // 设置加载视图
        abstract fun showLoading()

        // 设置隐藏视图
        abstract fun loadedFinish()

        abstract fun onError(msg: String)

        abstract fun onResponse(resJson: String)

        override fun onFailure(call: Call?, e: IOException?) {
            onError("connection error")
        }

        private val TAG = javaClass.name

        override fun onResponse(call: Call?, response: Response?) {

            if (response?.isSuccessful == true) {
                // The body is read once; a missing body becomes empty text.
                val body = response.body()?.string() ?: ""
                KLog.d(TAG, body)
                onResponse(body)
            } else {
                KLog.d(TAG, response?.message() ?: "请求出错")
                // Closes the unread response, then reports its message or empty text.
                response?.close()
                onError(response?.message() ?: "")
            }
        }
    }
