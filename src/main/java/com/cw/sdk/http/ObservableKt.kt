@file:JvmName("ObservableKt")

package com.cw.sdk.http

import android.annotation.SuppressLint
import com.cw.sdk.update.utils.KLog
import com.cw.sdk.utils.CWHttpUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 *  通过http方式请求
 * @param url 请求地址
 * @param params 请求参数
 * @param dataClass data的类型
 * @param onStart 开始加载
 * @param onComplete 加载完成
 * @param onFail 加载失败
 * @param onSuccess 加载成功
 */
@SuppressLint("CheckResult")
fun <T> callbackOn(url: String, params: Map<String, String>, dataClass: Class<T>,
                   onStart: (() -> Unit)? = null,
                   onComplete: (() -> Unit)? = null,
                   onFail: ((String?) -> Unit)? = null,
                   onSuccess: (T?) -> Unit
) {
    // Runs on the io scheduler; the callbacks run on the main thread.
    Observable.create<HttpResponse<T>> {
        val res = CWHttpUtils.httpPost(url, params)
        // data is parsed as dataClass.
        it.onNext(Gson().fromJson<HttpResponse<T>>(res, TypeToken.getParameterized(HttpResponse::class.java, dataClass).type))
        it.onComplete()
    }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                onStart?.invoke()
            }.subscribe({
                // Only the success state reaches onSuccess, even with a null data; any other state fails with its msg.
                if (it?.state == HttpResponse.CODE_SUCCESS) onSuccess.invoke(it.data) else onFail?.invoke(it?.msg)
                KLog.d("${it?.data}")
            }, {
                // A throw from the request or parsing ends the stream, so onComplete is not
                // called.
                onFail?.invoke(it.message)
            }, {
                onComplete?.invoke()
            })
}
