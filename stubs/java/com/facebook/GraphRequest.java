// Stand-in for the Facebook SDK's GraphRequest (com.facebook): answers from its own small Graph state,
// the game requests sent with GameRequestDialog ("/me/apprequests" GET, DELETE of a request id).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final List<JSONObject> appRequests = new ArrayList<>();
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * The access token and parameters are ignored, and nothing is sent over the network.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    // Test-readable: the game requests the stand-in Graph holds (GameRequestDialog.show adds them).
    public static List<JSONObject> appRequests() { return appRequests; }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(answer()));
            }
        });
    }

    private JSONObject answer() {
        try {
            if (httpMethod == HttpMethod.DELETE) {
                for (JSONObject r : appRequests) {
                    if (r.getString("id").equals(graphPath)) {
                        appRequests.remove(r);
                        return new JSONObject().put("success", true);
                    }
                }
                return new JSONObject().put("success", false);
            }
            if (graphPath.equals("/me/apprequests")) {
                return new JSONObject().put("data", new JSONArray(appRequests));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Any other GET path gives a response whose JSON is null, where the SDK would ask the
        // Graph API.
        return null;
    }
}
