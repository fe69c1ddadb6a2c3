/*
 * Process-wide singleton IPluginActivity whose lifecycle callbacks all do nothing; only
 * onActivityResult acts, forwarding the result to the wrapper's current plugin when one is set.
 */
package com.dallalia.sdk.plugin.common;

import android.content.Intent;

import com.dallalia.sdk.plugin.DallaliaPluginWrapper;
import com.dallalia.sdk.plugin.IPluginActivity;
import com.dallalia.sdk.plugin.PluginProtocol;

public class DefaultPluginActivity extends IPluginActivity {
    private static DefaultPluginActivity instance;

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized DefaultPluginActivity getInstance() {
        if (instance == null) {
            instance = new DefaultPluginActivity();
        }
        return instance;
    }

    private DefaultPluginActivity() {
        super(null);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The plugin is looked up on each call, so a plugin set after this singleton was created
        // still gets results; when there is no plugin, the result is dropped.
        PluginProtocol plugin = DallaliaPluginWrapper.getPlugin();
        if (plugin != null) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
