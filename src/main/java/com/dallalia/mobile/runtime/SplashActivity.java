/*
 * Launch activity that logs a start event and checks external-storage write permission. After a 30
 * ms delay it opens AloneActivity with the launching intent's extras and data, then finishes
 * itself. If permission is missing, it requests it and continues from onRequestPermissionsResult,
 * which starts AloneActivity whatever the user answered. A static handler holding a weak reference
 * does the launch, so a pending message does not keep a destroyed splash alive.
 */
package com.dallalia.mobile.runtime;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallalia.mobile.statistic.DallaliaStatistic;
import com.dallalia.sdk.DallaliaSDKManager;
import com.uc108.mobile.mdevicebase.Identification;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity 
{
	private final static int START_DECOMPRESSING = 2;
	private final static int START_ALONEACTIIVTY = 1;
	private static final String TAG = "SplashActivity";

    private static final int PERMISSION_EXTERNAL_STORAGE = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        DallaliaStatistic.getInstance().logEvent("SEA_HALL_START_SPLASHACTIVITY", new Bundle());
        Intent intent=getIntent();
        // A launch with no data URI that only brought an existing task to the front finishes at
        // once instead of starting another AloneActivity.
        if (intent.getData()==null && (intent.getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		}else {
			// When permission is lacking, nothing is scheduled here and the permission callback
			// does the launch.
			if (accessExternalStorage()) {
				new MyHandler(SplashActivity.this).sendEmptyMessageDelayed(START_ALONEACTIIVTY, 30);
			}
		}
    }

    private boolean accessExternalStorage() {
        boolean hasPermission = Identification.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            // Permission has not been granted.
            Identification.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_EXTERNAL_STORAGE);
        }
        return hasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_EXTERNAL_STORAGE: {
                // Grant results are passed to the SDK manager but not checked, so a denial still
                // leads to AloneActivity.
                DallaliaSDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

                new MyHandler(SplashActivity.this).sendEmptyMessageDelayed(START_ALONEACTIIVTY, 30);
                return;
            }
        }
    }


	/**
	 * Created on the main thread, so the no-argument Handler constructor binds it to the main
	 * looper.
	 */
	static class MyHandler extends Handler {

    WeakReference<SplashActivity> mActivity;

    public MyHandler(SplashActivity activity) {
            mActivity = new WeakReference<SplashActivity>(activity);
        }



        @Override
        public void handleMessage(Message msg) {
            final SplashActivity theActivity = mActivity.get();
            // The splash activity has already been collected, so the launch is dropped.
            if (theActivity == null) {
                return;
            }

                if (msg.what == START_ALONEACTIIVTY) {
                	Intent intent = new Intent(theActivity, AloneActivity.class);

			        Bundle bundle =  theActivity.getIntent().getExtras();
					if (bundle != null)
					{
			        	intent.putExtras(bundle);
					}
					
                    Uri uri = theActivity.getIntent().getData();
                    if (uri != null) {
                        intent.setData(uri);
                    }
			 		
					theActivity.startActivity(intent);
				
			        // Finishing removes the splash from the back stack, so Back leaves
			        // AloneActivity instead of returning here.
			        theActivity.finish();
                }
        }
	}
}
