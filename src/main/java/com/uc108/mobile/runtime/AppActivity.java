/*
 * Runs the Cocos2d-x game activity. It forwards lifecycle events, new intents and activity results
 * to both MCAgent and PluginWrapper, and forwards permission results to DeviceUtils.
 * pluginCallback is handed to MCAgent during onCreate. Through it, that side can queue work on the
 * GL thread, log when a plugin is ready and close the activity via endCocos.
 */
package com.uc108.mobile.runtime;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.uc108.mobile.library.mcagent.DeviceUtils;
import com.uc108.mobile.library.mcagent.IPluginCallback;
import com.uc108.mobile.library.mcagent.MCAgent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.plugin.InterfaceAnalytics;
import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    /**
     * runOnGLThread queues onto mGLSurfaceView, the view the base activity provides, so it works
     * only after the base onCreate has run.
     */
    protected IPluginCallback pluginCallback = new IPluginCallback() {
        @Override
        public void runOnGLThread(Runnable runnable) {
            mGLSurfaceView.queueEvent(runnable);
        }

        @Override
        public void onPluginReady(InterfaceAnalytics plugin) {
            Log.i(TAG, "onPluginReady " + plugin.getClass().getName());
        }

        @Override
        public void onDestroyLoadingDialog() {
            Log.i(TAG, "onDestroyLoadingDialog");
        }

        @Override
        public void endCocos() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first so that mGLSurfaceView exists before MCAgent gets the
        // callback and before PluginWrapper is given the view.
        super.onCreate(savedInstanceState);
        MCAgent.init(this);
        // MCAgent.init receives the activity before readyCocos hands over the callback.
        MCAgent.readyCocos(pluginCallback);
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(mGLSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MCAgent.onResume(this);
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MCAgent.onPause(this);
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        // The helpers are torn down before the base onDestroy, the reverse of onCreate, where the
        // base runs first.
        MCAgent.onDestroy(this);
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MCAgent.onNewIntent(intent);
        PluginWrapper.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DeviceUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MCAgent.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
