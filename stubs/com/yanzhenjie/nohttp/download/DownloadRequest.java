// Replacement for NoHttp's DownloadRequest: url, method, target folder and file name; isRange resumes
// from a partial file, isDeleteOld downloads again over a finished file.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

public class DownloadRequest {

    private final String url;
    private final RequestMethod method;
    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private volatile boolean canceled;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName,
                           boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method == null ? RequestMethod.GET : method;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public String url() { return url; }
    public RequestMethod getRequestMethod() { return method; }
    public String getFileDir() { return fileFolder; }
    public String getFileName() { return fileName; }
    public boolean isRange() { return isRange; }
    public boolean isDeleteOld() { return isDeleteOld; }

    /** Stops a running download; the executor then reports onCancel. */
    public void cancel() { canceled = true; }
    public boolean isCanceled() { return canceled; }
}
