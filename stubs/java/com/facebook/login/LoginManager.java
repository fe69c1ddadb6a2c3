// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): signs in a stand-in account kept on
// the device (user id made once in SharedPreferences, a fresh token each login), asynchronously on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static boolean failNext;
    private static FacebookException failError;
    private static boolean newAccount;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() { return instance; }

    // Test hook: the next login ends in onCancel (error == null) or in onError(error).
    public static void failNextLogin(FacebookException error) {
        failNext = true;
        failError = error;
    }

    // Test hook: the next login signs in a Facebook account not used on this device before.
    public static void useNewAccountNextLogin() { newAccount = true; }

    /**
     * The callbackManager is ignored; results go straight to the callback, not through
     * onActivityResult as in the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        final boolean fail = failNext;
        final FacebookException error = failError;
        final boolean fresh = newAccount;
        failNext = false;
        newAccount = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail && error == null) {
                    callback.onCancel();
                } else if (fail) {
                    callback.onError(error);
                } else {
                    SharedPreferences prefs = activity.getSharedPreferences("facebook_standin_account", Context.MODE_PRIVATE);
                    String userId = fresh ? null : prefs.getString("user_id", null);
                    if (userId == null) {
                        userId = String.valueOf((long) (1e14 + Math.random() * 9e14));
                        prefs.edit().putString("user_id", userId).apply();
                    }
                    AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""), userId, permissions);
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token.getPermissions()));
                }
            }
        });
    }

    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
