// Stand-in for the Facebook SDK's GraphRequest: only the "me" request, answered from the access
// token's account on the main thread (fields id, name and token_for_business, derived from the id).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub answers only locally: executeAsync posts to the main looper and builds the answer from
 * the access token, with no network call. A null token, or a token with no user id, gives an error
 * response. The fields default to "id,name". Unknown field names are dropped silently, and
 * token_for_business is built from the user id.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.getUserId() == null) {
            return new GraphResponse(null, "An active access token must be used");
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.equals("name")) {
                    me.put("name", accessToken.getName());
                } else if (field.equals("token_for_business")) {
                    me.put("token_for_business", "tfb-" + accessToken.getUserId());
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(me, null);
    }
}
