/*
 * Tracks one IPluginActivity per host Context, keyed by context.toString(), and forwards the
 * host's lifecycle and activity-result callbacks to it. addPluginActivity must run first, because
 * every forwarding method ignores a null or unregistered context. Destroying the last registered
 * context also destroys the plugin, which ties the plugin's lifetime to its hosts.
 */
package com.dallalia.sdk.plugin;

import android.content.Context;
import android.content.Intent;

import com.dallalia.sdk.payment.PaymentManager;

import java.util.HashMap;

public class DallaliaPluginActivityWrapper {
	
	private static DallaliaPluginActivityWrapper wrapper;
	
	public static synchronized DallaliaPluginActivityWrapper getInstance() {
		if(wrapper == null) {
			wrapper = new DallaliaPluginActivityWrapper();
		}
		return wrapper;
	}
	
	private HashMap<String, IPluginActivity> map = null;
	
	private DallaliaPluginActivityWrapper() {
		map = new HashMap<String, IPluginActivity>();
	}
	
	public synchronized void addPluginActivity(Context context) {
		if(context == null) return;
		// A repeated add for the same context is ignored, so onCreate runs once per registered
		// context.
		if(map.containsKey(context.toString())) return;
		IPluginActivity pActivity = IPluginActivity.CreatePluginActivity(context);
		pActivity.onCreate();
		map.put(context.toString(), pActivity);
	}
	
	public synchronized void onResume(Context context) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onResume();
		// Payment resume runs on every call, even for a null or unregistered context.
		PaymentManager.getInstance().onResume();
	}

	public synchronized void onPause(Context context) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onPause();
	}

	public synchronized void onStop(Context context)  {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onStop();
	}

	public synchronized void finish(Context context) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).finish();
	}

	public synchronized void onDestroy(Context context) {
		if(context != null && map.containsKey(context.toString())) {
			map.get(context.toString()).onDestroy();
			// The entry is removed after its onDestroy returns. Once the map is empty, the plugin
			// is destroyed, and a later add creates a fresh IPluginActivity.
			map.remove(context.toString());
			if(map.size() == 0) {
				DallaliaPluginWrapper.getPlugin().destroy();
			}
		}
	}

	public synchronized void onNewIntent(Context context,Intent intent) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onNewIntent(intent);
	}

	public synchronized void onActivityResult(Context context,int requestCode, int resultCode, Intent data) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onActivityResult(requestCode, resultCode, data);
	}

	public synchronized void onRestart(Context context) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onRestart();
	}

	public synchronized void onStart(Context context) {
		if(context != null && map.containsKey(context.toString()))
			map.get(context.toString()).onStart();
	}
}
