// Replacement for NoHttp's SyncDownloadExecutor: a blocking HttpURLConnection download into
// folder/filename on the calling thread. Data goes to "<filename>.part" first (kept for resuming
// when isRange, with a Range header) and is renamed when complete.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SyncDownloadExecutor {

    public static final SyncDownloadExecutor INSTANCE = new SyncDownloadExecutor();

    private static final int TIMEOUT_MS = 30 * 1000;

    private SyncDownloadExecutor() {
    }

    public void execute(int what, DownloadRequest request, DownloadListener listener) {
        File dir = new File(request.getFileDir());
        File target = new File(dir, request.getFileName());
        File temp = new File(dir, request.getFileName() + ".part");
        HttpURLConnection conn = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create folder " + dir);
            }
            if (target.exists()) {
                if (!request.isDeleteOld()) {
                    // Already downloaded: report it as finished.
                    long length = target.length();
                    listener.onStart(what, true, length, new Headers(null), length);
                    listener.onFinish(what, target.getAbsolutePath());
                    return;
                }
                target.delete();
            }
            long rangeSize = request.isRange() && temp.isFile() ? temp.length() : 0;
            if (rangeSize == 0) {
                temp.delete();
            }
            conn = open(request, rangeSize);
            int code = conn.getResponseCode();
            if (code == 416 && rangeSize > 0) {
                // The partial file does not fit the server's file any more: start over.
                conn.disconnect();
                temp.delete();
                rangeSize = 0;
                conn = open(request, 0);
                code = conn.getResponseCode();
            }
            boolean isResume = code == HttpURLConnection.HTTP_PARTIAL && rangeSize > 0;
            if (code == HttpURLConnection.HTTP_OK) {
                rangeSize = 0;
            } else if (!isResume) {
                throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " for " + request.url());
            }
            long length = contentLength(conn);
            long allCount = length < 0 ? 0 : rangeSize + length;
            listener.onStart(what, isResume, rangeSize, new Headers(conn.getHeaderFields()), allCount);

            long started = System.currentTimeMillis();
            long lastReport = 0;
            long done = rangeSize;
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp, isResume);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (request.isCanceled() || Thread.currentThread().isInterrupted()) {
                        out.close();
                        listener.onCancel(what);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    int percent = allCount > 0 ? (int) (done * 100 / allCount) : 0;
                    // Known length: once per percent; unknown length: at most every 200 ms.
                    if (percent != lastPercent || (allCount <= 0 && now - lastReport >= 200)) {
                        long speed = (done - rangeSize) * 1000 / Math.max(1, now - started);
                        listener.onProgress(what, percent, done, speed);
                        lastPercent = percent;
                        lastReport = now;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (allCount > 0 && done < allCount) {
                throw new IOException("Connection closed after " + done + " of " + allCount + " bytes");
            }
            if (!temp.renameTo(target)) {
                throw new IOException("Cannot move " + temp + " to " + target);
            }
            listener.onFinish(what, target.getAbsolutePath());
        } catch (Exception e) {
            // Every failure reaches the listener as the raw exception, whereas NoHttp hands it its
            // own error types such as ServerError, TimeoutError or StorageReadWriteError.
            listener.onDownloadError(what, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(DownloadRequest request, long rangeSize) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url()).openConnection();
        conn.setRequestMethod(request.getRequestMethod().name());
        // Timeouts are fixed at 30 s here, whereas NoHttp takes them from the request or from its
        // global initialization settings.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestProperty("Accept-Encoding", "identity");
        if (rangeSize > 0) {
            conn.setRequestProperty("Range", "bytes=" + rangeSize + "-");
        }
        return conn;
    }

    /** Content-Length of the response, -1 when absent. */
    private static long contentLength(HttpURLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
