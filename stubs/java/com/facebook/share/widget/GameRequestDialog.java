// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget): sends the request to one
// stand-in friend, keeps it in the stand-in Graph (GraphRequest.appRequests()) and succeeds on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameRequestDialog {
    private static final String FRIEND_ID = String.valueOf((long) (1e14 + Math.random() * 9e14));
    private FacebookCallback<Result> callback;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        private Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() { return requestId; }

        public List<String> getRequestRecipients() { return recipients; }
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * Shows no dialog and ignores title and filters. It never cancels or fails: the request is
     * stored at once and onSuccess is posted, whereas the SDK's dialog lets the user pick
     * recipients and can report cancel or error.
     */
    public void show(GameRequestContent content) {
        String id = String.valueOf((long) (1e14 + Math.random() * 9e14));
        AccessToken me = AccessToken.getCurrentAccessToken();
        try {
            GraphRequest.appRequests().add(new JSONObject().put("id", id)
                    .put("application", new JSONObject().put("id", FacebookSdk.getApplicationId()))
                    .put("from", new JSONObject().put("id", me == null ? null : me.getUserId()))
                    .put("to", new JSONObject().put("id", FRIEND_ID))
                    .put("message", content.getMessage()).put("data", content.getData())
                    .put("created_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date())));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        final Result result = new Result(id, Collections.singletonList(FRIEND_ID));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }
}
