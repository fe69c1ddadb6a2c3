/*
 * Holds one DallaliaSDKListener per Context and sends every SDK result to all of them. Keys are
 * context.toString(), so adding again for the same context replaces its listener. All methods
 * share one lock, so listeners run while it is held, in HashMap order, which is unspecified.
 */
package com.dallalia.sdk.plugin;

import android.content.Context;

import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class DallaliaListenerWrapper {
	
	private static DallaliaListenerWrapper wrapper;
	
	HashMap<String, DallaliaSDKListener> map = null;
	
	private DallaliaListenerWrapper() {
		map = new HashMap<String, DallaliaSDKListener>();
	}
	
	public static synchronized DallaliaListenerWrapper getInstance() {
		if(wrapper == null) {
			wrapper = new DallaliaListenerWrapper();
		}
		return wrapper;
	}
	
	public synchronized void addListener(Context context,DallaliaSDKListener l) {
		if(context == null || l == null) return;
		map.put(context.toString(),l);
	}
	
	public synchronized void removeListener(Context context) {
		if(context == null) return;
		map.remove(context.toString());
	}
	
	public synchronized void onCallback(int action,String msg,Hashtable<String, String> hashtable) {
		for(Map.Entry<String, DallaliaSDKListener> entry : map.entrySet()) {
			entry.getValue().onCallback(action, msg, hashtable);
		}
	}
}
