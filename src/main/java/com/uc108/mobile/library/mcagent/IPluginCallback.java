/*
 * Engine-side callback that MCAgent stores through readyCocos and uses for GL-thread work and
 * shutdown.
 */
package com.uc108.mobile.library.mcagent;

import org.cocos2dx.plugin.InterfaceAnalytics;

public interface IPluginCallback {

    void runOnGLThread(Runnable runnable);

    void onPluginReady(InterfaceAnalytics plugin);

    void onDestroyLoadingDialog();

    void endCocos();
}
