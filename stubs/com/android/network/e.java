// Replacement for the payment client's HTTP request (com.android.network.e): a GET, or a form POST
// when postData is given; c() runs it on a background thread and hands the b to flow.onCallback on
// the main thread. No answer at all becomes status 408.
package com.android.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalbenex.payment.handler.PaymentFlow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class e {

    private static final String TAG = "network";
    private static final int TIMEOUT_MS = 30 * 1000;

    private final String url;
    private final PaymentFlow flow;
    private final Map<String, String> headers;
    private final String postData;

    /** GET request. */
    public e(Context context, String url, PaymentFlow flow) {
        this(context, url, flow, null, null);
    }

    /** Form POST of postData (GET when postData is null); headers may be null. The context is not needed. */
    public e(Context context, String url, PaymentFlow flow, Map<String, String> headers, String postData) {
        this.url = url;
        this.flow = flow;
        this.headers = headers;
        this.postData = postData;
    }

    /** Starts the request; waitMessage is only logged. */
    public void c(String waitMessage) {
        Log.d(TAG, (postData == null ? "GET " : "POST ") + url + " (" + waitMessage + ")");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final b response = request();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        flow.onCallback(response);
                    }
                });
            }
        }, "network-e").start();
    }

    private b request() {
        b response = new b();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            if (postData != null) {
                byte[] body = postData.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            response.statusCode = conn.getResponseCode();
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            response.g = in == null ? "" : read(in);
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                response.f = response.g.isEmpty() ? conn.getResponseMessage() : response.g;
            }
        } catch (IOException ex) {
            // Connect failure or timeout: no answer at all.
            response.statusCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
            response.f = ex.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.d(TAG, url + " -> " + response.statusCode);
        return response;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
