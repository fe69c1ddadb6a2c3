// Stand-in for the Facebook SDK's ShareDialog (com.facebook.share.widget): every share succeeds,
// on the main looper; the last shown content and mode stay readable for tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC, WEB }

    private static ShareContent lastShown;
    private static Mode lastMode;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    // Test-readable: the content and the mode of the last show().
    public static ShareContent lastShown() { return lastShown; }

    public static Mode lastMode() { return lastMode; }

    /**
     * The callbackManager is ignored; the callback is called directly.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content, Mode mode) {
        lastShown = content;
        lastMode = mode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
