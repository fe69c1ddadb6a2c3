/*
 * Game activity that forwards lifecycle callbacks other than onCreate, new intents and activity
 * results to DallaliaPluginWrapper after the superclass handles them. It also feeds resume, pause
 * and touch events to BugtagsProxy. A fromSDK flag decides whether onStart must resume the GL
 * surface view itself.
 */
package com.dallalia.mobile.runtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.uc108.mobile.runtime.AppActivity;
import com.uc108.mobile.runtime.BugtagsProxy;

public class AloneActivity extends AppActivity {
	protected static String TAG = "AloneActivity";
	
	/**
	 * Starts true, is cleared by each onStop, and is set back to true by onActivityResult. While
	 * it is false, onStart resumes mGLSurfaceView directly.
	 */
	private boolean fromSDK = true;
	
	@Override
	public void onStop() {
		super.onStop();
		DallaliaPluginWrapper.onStop(this);
		fromSDK = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BugtagsProxy.onResume(this);
		DallaliaPluginWrapper.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BugtagsProxy.onPause(this);
		DallaliaPluginWrapper.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The proxy sees each touch before normal dispatch, and the result of super is returned
		// unchanged.
		BugtagsProxy.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DallaliaStatistic.getInstance().logEvent("SEA_HALL_START_ALONEACTIVITY", new Bundle());
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    DallaliaPluginWrapper.onDestroy(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		DallaliaPluginWrapper.onStart(this);
		// Skipped on the first start after creation, because fromSDK starts true, and whenever the
		// surface view is null.
		if (!fromSDK && mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		DallaliaPluginWrapper.finish(this);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    DallaliaPluginWrapper.onNewIntent(this, intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		fromSDK = true;
		super.onActivityResult(requestCode, resultCode, data);
		DallaliaPluginWrapper.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		DallaliaPluginWrapper.onRestart(this);
	}
}
