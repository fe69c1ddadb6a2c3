/*
 * Singleton that sends each analytics event to Firebase Analytics, Flurry, Kochava and Facebook
 * App Events, and also offers once-only events and Firebase user properties. init must run first:
 * it keeps the context and sets up the providers. Flurry and Kochava are enabled only when their
 * resource keys are non-empty, and logEvent checks the same keys on every call. Exceptions inside
 * logEvent are caught and printed rather than passed to the caller.
 */
package com.dallalia.mobile.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dallalia.sdk.plugin.AppProtocol;
import com.dallalia.sdk.utils.SharedPreferencesHelper;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;

import java.util.HashMap;

public class DallaliaStatistic {
	private static DallaliaStatistic instance = new DallaliaStatistic();
	public static DallaliaStatistic getInstance() {
		return instance;
	}   
	private DallaliaStatistic() {
		
	} 
	
	private Context mContext = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger mFacebookLogger;
    
    public void init(Context context) {
    	// Only the first call does setup, and later calls return even with a different context. A
    	// failure in the try below is not retried, because mContext is already set.
    	if (mContext != null) {
			return;
		}
		mContext = context;
    	mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    	try {    	
	        String flurry_api_key = mContext.getResources().getString(R.string.flurry_api_key);
    	    if (flurry_api_key.isEmpty() == false) {
	    		new FlurryAgent.Builder()
	    		    .withLogEnabled(true)
	    		    .withCaptureUncaughtExceptions(true)
	    		    .withContinueSessionMillis(10000)
	    		    .withLogLevel(Log.VERBOSE)
	    		    .build(context, flurry_api_key);
	    	}
    	    
	        String kochava_app_guid = mContext.getResources().getString(R.string.kochava_app_guid);
	        if (kochava_app_guid.isEmpty() == false) {
	        	Tracker.configure(new Tracker.Configuration(context)
	                .setAppGuid(kochava_app_guid)
	                .setLogLevel(3));
	        }
	        
	        // Created last, so if an earlier step throws it stays null. logEvent's final Facebook
	        // call then fails into its catch after the other providers have already been called.
	        mFacebookLogger = AppEventsLogger.newLogger(context);
    	}catch (Exception e) {
	        e.printStackTrace();
	    }
    }
    
    private Bundle applicationMetaData()
	{
		Bundle metaData = new Bundle();
		try {
			// Returns the manifest meta-data, which may be null. On lookup failure, the empty
			// Bundle created above is returned.
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			metaData = ai.metaData;
			return metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return metaData;
	}
    
    private boolean gameDebugMode()
	{
	    Bundle metaData = applicationMetaData();
	    // metaData is null when the manifest declares no meta-data
	    if(metaData != null)
	    {
		    boolean debugMode = metaData.getBoolean("GameDebugMode", false);
		    return debugMode;
	    }
	    return false;
	}
    
    public void logEventOnce(String name, String event, Bundle bundle) {
    	// The flag defaults to true, so the first call with a given name logs and then stores
    	// false under logEventConfig, and later calls skip. For example, logEventOnce("tutorial",
    	// "TUTORIAL_DONE", b) logs only on its first call. The flag is cleared even when logEvent
    	// swallowed an exception.
    	boolean logevent = SharedPreferencesHelper.getInstance().getSharedBoolean("logEventConfig", name, true);
    	if (logevent) {
			logEvent(event, bundle);
			SharedPreferencesHelper.getInstance().setSharedBoolean("logEventConfig", name, false);
		}
    }
    
	public void logEvent(String name, Bundle bundle) {
		try {
	    	mFirebaseAnalytics.logEvent(name, bundle);
	    	
	        Tracker.Event mkEvent = new Tracker.Event("Custom Event");
	        
	        // The id is "0" for a logged-out user and the logged-in user id otherwise. It is set
	        // on all four providers after this event has already been logged to Firebase.
	        String userId = "0";
	        if (AppProtocol.getInstance().isLogined()) {
	        	userId = "" + AppProtocol.getInstance().getUserId();
			}
	        FlurryAgent.setUserId(userId);
	        mkEvent.setUserId(userId);
	        AppEventsLogger.setUserID(userId);
	        mFirebaseAnalytics.setUserId(userId);
	        
	        HashMap<String, String> params = new HashMap<String, String>();
	        for (String key : bundle.keySet()) {
				// Values are read with getString, so non-string entries come through as null.
				params.put(key, bundle.getString(key));
				mkEvent.addCustom(key, bundle.getString(key));
			}
	        
	        String flurry_api_key = mContext.getResources().getString(R.string.flurry_api_key);
	        if (flurry_api_key.isEmpty() == false) {
	        	FlurryAgent.logEvent(name, params);
	    	}
	        
	        mkEvent.setName(name);
	        String kochava_app_guid = mContext.getResources().getString(R.string.kochava_app_guid);
	        if (kochava_app_guid.isEmpty() == false) {
	        	Tracker.sendEvent(mkEvent);
	        }
	        
	        mFacebookLogger.logEvent(name, bundle);
		}catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public void setPushToken(String messagerToken) {
	}
	
	public void setUserProperty(String name, String value) {
		try {
			// Exceptions, such as a call made before init, are discarded without printing.
			mFirebaseAnalytics.setUserProperty(name, value);
		}catch (Exception e) {
	    }
	}
	
	public void onReceive(Context context, Intent intent) {
	}

	public void onResume() {
	}
	
	public void onPause() {
	}

	public String getSDKVersion() {
		return "1.0.0.3.1";
	}
}
