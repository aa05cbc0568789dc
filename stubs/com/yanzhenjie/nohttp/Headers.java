// Replacement for NoHttp's Headers: the response headers handed to DownloadListener.onStart.
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Headers {

    private final Map<String, List<String>> values;

    public Headers(Map<String, List<String>> values) {
        this.values = values == null ? Collections.<String, List<String>>emptyMap() : values;
    }

    /** Header fields as HttpURLConnection reports them (the status line under the null key). */
    public Map<String, List<String>> toMap() {
        return values;
    }
}
