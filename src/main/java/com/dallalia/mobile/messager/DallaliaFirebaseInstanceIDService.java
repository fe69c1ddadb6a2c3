package com.dallalia.mobile.messager;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * This overrides only onNewToken. Each new token is logged and then handed to DallaliaMessager,
 * which stores and forwards it.
 */
public class DallaliaFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when a new messaging token is generated; forwards it to the messager.
     */
    @Override
    public void onNewToken(String dataRefreshedToken) {
        Log.d(TAG, "Refreshed token: " + dataRefreshedToken);

        DallaliaMessager.getInstance().sendRegistrationToServer(dataRefreshedToken);
    }

}
