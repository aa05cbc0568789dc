// Replacement for NoHttp's DownloadListener: the callbacks of SyncDownloadExecutor, all on the
// downloading thread.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /** rangeSize: bytes already on disk when resuming; allCount: total length, 0 when unknown. */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress: percent; fileCount: bytes so far; speed: bytes per second. */
    void onProgress(int what, int progress, long fileCount, long speed);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
