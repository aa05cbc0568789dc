/*
 * Builds a query string or form body from a map with encode, then sends it with HttpURLConnection
 * in request. request applies the 15-second connect and read timeouts and reads the whole body as
 * UTF-8. Any non-2xx status or exception is logged and turned into null, and the connection is
 * disconnected in finally.
 */
package com.cw.sdk.utils;

import android.text.TextUtils;

import com.cw.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP helpers: call them off the main thread. They return the body, or null when the
 * request fails.
 */
public class CWHttpUtils {

    private static final String TAG = "CWSDK";
    private static final int TIMEOUT = 15000;

    /**
     * GET with the params as query string.
     */
    public static String httpGet(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) return null;
        String query = encode(params);
        if (!query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null);
    }

    /**
     * POST with the params as a form.
     */
    public static String httpPost(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) return null;
        // encode never returns null, so a POST always writes a body, even an empty one when there
        // are no params.
        return request("POST", url, encode(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Pairs follow the map's iteration order; a null key becomes "null" and a null
                // value an empty string.
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            Log.e(TAG, "encode failed: " + e);
        }
        return sb.toString();
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                // The body must be fully written before getResponseCode, which sends the request
                // and waits for the status.
                out.close();
            }
            int code = conn.getResponseCode();
            // For error statuses the response body is not read; only the code is logged.
            if (code < 200 || code >= 300) {
                Log.e(TAG, method + " " + url + " -> " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
