/*
 * Eager singleton that creates one Facebook CallbackManager on first request and returns that same
 * instance to every later caller.
 */
package com.dallalia.mobile.comfunsharesdk;

import com.facebook.CallbackManager;

public class FacebookCallbackManager {
	private static FacebookCallbackManager instance = new FacebookCallbackManager();
	public static FacebookCallbackManager getInstance() {
		return instance;
	}   
	private FacebookCallbackManager() {
		
	}
	
	private static CallbackManager mCallbackManager = null;
	public CallbackManager getCallbackManager() {
		if (mCallbackManager == null) {
			mCallbackManager= CallbackManager.Factory.create();
		}
		return mCallbackManager;
	}
}
