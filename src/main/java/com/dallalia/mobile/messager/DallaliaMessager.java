/*
 * Singleton that relays Firebase Cloud Messaging tokens and data messages. initWithCallback stores
 * the app's listener and fetches the current token, the new-token service calls
 * sendRegistrationToServer, and the messaging service calls handleMessageData. Each token is
 * stored in the user identity and passed to DallaliaStatistic, and data payloads go to the
 * listener.
 */
package com.dallalia.mobile.messager;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.profile.ProfileManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Map;

public class DallaliaMessager {
	private static DallaliaMessager instance = new DallaliaMessager();
	public static DallaliaMessager getInstance() {
		return instance;
	}   
	private DallaliaMessager() {
		
	}

	public void initWithCallback(DallaliaMessagerCallbackListener listener) {
		// The listener is set before the token fetch. Data messages that arrive before this call
		// find no listener and are dropped.
		mListener = listener;
		getMessagerToken();
	}

	private void getMessagerToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed fetch is only logged and not retried here, so a token then
                        // arrives only through the onNewToken path.
                        if (!task.isSuccessful()) {
                            Log.w("ContentValues", "getInstanceId failed", task.getException());
                            return;
                        }
                        try {
                            if (task.getResult() != null) {
                                String token = task.getResult().getToken();
                                ProfileManager.getInstance().getUserIdentity().setMessagerToken(token);
                                DallaliaStatistic.getInstance().setPushToken(token);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
	}

	public void sendRegistrationToServer(String dataRefreshedToken) {
		// The token is stored outside the try, so the identity keeps it even if the plugin call
		// throws. Such a throw skips setPushToken.
		ProfileManager.getInstance().getUserIdentity().setMessagerToken(dataRefreshedToken);
		
		try {
			DallaliaSDKManager.getInstance().getPlugin().sendRegistrationToServer(dataRefreshedToken);
			DallaliaStatistic.getInstance().setPushToken(dataRefreshedToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private DallaliaMessagerCallbackListener mListener;
	public void handleMessageData(Map<String, String> data) {
		try {
			if (mListener != null) {
				mListener.handleMessageData(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getSDKVersion() {
		// Fixed version string of this messaging module.
		return "1.0.0.1.1";
	}
}
