/*
 * Static entry point whose synchronized Init forwards the context to the manager's one-time setup.
 */
package com.dallalia.sdk;

import android.content.Context;

public class DallaliaSDK {

	/**
	 * sdk初始化
	 * @param context
	 */
	public synchronized static void Init(Context context) {
		DallaliaSDKManager.getInstance().initializeSDK(context);
	}

}
