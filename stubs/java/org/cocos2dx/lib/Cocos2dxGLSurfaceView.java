// Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView (org.cocos2dx.lib): no renderer runs here, so queued
// events run on a "GLThread" HandlerThread standing in for the GL thread; each new view starts a new one.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Handler glThread;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        startGLThread();
    }

    private static synchronized void startGLThread() {
        if (glThread != null) {
            glThread.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("GLThread");
        thread.start();
        glThread = new Handler(thread.getLooper());
    }

    // Runs r on the GL-thread stand-in; a new one is started when the old one has quit.
    public static synchronized void runOnGLThread(Runnable r) {
        if (glThread == null || !glThread.post(r)) {
            startGLThread();
            glThread.post(r);
        }
    }

    @Override
    public void queueEvent(Runnable r) {
        runOnGLThread(r);
    }

    // No renderer is set, so there is no GL thread to resume or pause.
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
