/*
 * Sends form-encoded POSTs through one shared OkHttp client with 15 s connect and 30 s read
 * timeouts, created lazily by a synchronized getInstance. doPost builds the form, checks the URL
 * and enqueues the call. On every path, including a rejected URL, it calls loadedFinish once and
 * then exactly one of onFailure or onResponse.
 */
package com.cw.sdk.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous form POSTs with OkHttp. The callback's showLoading() runs before the request on
 * the calling thread; loadedFinish() and the answer arrive on OkHttp's thread.
 */
public class HttpManager {

    private static HttpManager instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private HttpManager() {
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void doPost(String url, Map<String, String> params, final HttpCallback callback) {
        callback.showLoading();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null key is sent as the text "null" and a null value as an empty field; a null
                // map posts an empty form.
                form.add(String.valueOf(e.getKey()), e.getValue() == null ? "" : e.getValue());
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            // null or malformed URL: report it as a failed request
            callback.loadedFinish();
            // No Call exists yet here, so onFailure gets null for it.
            callback.onFailure(null, new IOException("bad url: " + url));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.loadedFinish();
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.loadedFinish();
                try {
                    callback.onResponse(call, response);
                } finally {
                    // Closing in finally releases the connection even if the callback throws.
                    response.close();
                }
            }
        });
    }
}
