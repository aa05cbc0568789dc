// Replacement for the payment client's HTTP response (com.android.network.b): status code, error
// text and body of one request made by com.android.network.e.
package com.android.network;

public class b {

    /** HTTP status; 408 when no answer came at all (connect failure or timeout). */
    public int statusCode;
    /** Error text: the error body or status message of a failed request, or the exception text. */
    public String f;
    /** Response body. */
    public String g;

    @Override
    public String toString() {
        return "b{statusCode=" + statusCode + ", f=" + f + ", g=" + g + "}";
    }
}
