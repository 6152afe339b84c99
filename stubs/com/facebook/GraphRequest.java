// Stand-in for the Facebook SDK's GraphRequest: /me is answered from the profiles of users signed in through LoginManager.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    // The Graph side: user id -> name, filled by LoginManager's sign-ins.
    public static final Map<String, String> profiles = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /**
     * Answers on the main thread: the requested fields of the token's user, or an error for a
     * missing, expired or unknown token.
     */
    public void executeAsync() {
        JSONObject object = null;
        String error = "OAuthException: invalid access token";
        if (accessToken != null && !accessToken.isExpired() && profiles.containsKey(accessToken.getUserId())) {
            object = new JSONObject();
            String fields = parameters.getString("fields", "id,name");
            try {
                if (fields.contains("id")) object.put("id", accessToken.getUserId());
                if (fields.contains("name")) object.put("name", profiles.get(accessToken.getUserId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            error = null;
        }
        final JSONObject answer = object;
        final GraphResponse response = new GraphResponse(object, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer, response);
            }
        });
    }
}
