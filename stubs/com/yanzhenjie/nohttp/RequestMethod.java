// Replacement for NoHttp's RequestMethod: the HTTP method of a download request.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST, HEAD;
}
