// Stand-in for the Facebook SDK's GraphResponse: the answer of a Graph request.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public String getRawResponse() {
        return object != null ? object.toString() : "{\"error\":{\"message\":\"" + error + "\"}}";
    }

    public JSONObject getJSONObject() {
        return object;
    }

    /** A "me" request answers an object, never an array. */
    public JSONArray getJSONArray() {
        return null;
    }
}
