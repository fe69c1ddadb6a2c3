package com.dallalia.sdk.core;

import android.content.Context;

/**
 * This class put the global data for other module's use
 */
public class GlobalDataCenter {

	/**
	 * the top application context
	 */
	// this context is the top level context.
	public static Context applicationContext;
	

}
