// Stand-in for cocos2d-x plugin-x's PluginWrapper (org.cocos2dx.plugin): the plug-ins' context, threads and lifecycle
// listeners; valueCallback and end hand over to the game by logging (GameLog).
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public class PluginWrapper {
    private static Context context;
    private static GLSurfaceView glSurfaceView;
    private static final List<PluginListener> listeners = new ArrayList<>();

    public static void init(Context context) {
        PluginWrapper.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
    }

    public static void addListener(PluginListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PluginListener listener) {
        listeners.remove(listener);
    }

    private static List<PluginListener> listeners() {
        return new ArrayList<>(listeners);
    }

    public static void onResume() {
        for (PluginListener listener : listeners()) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : listeners()) {
            listener.onPause();
        }
    }

    public static void onDestroy() {
        for (PluginListener listener : listeners()) {
            listener.onDestroy();
        }
    }

    public static void onNewIntent(Intent intent) {
        for (PluginListener listener : listeners()) {
            listener.onNewIntent(intent);
        }
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = true;
        for (PluginListener listener : listeners()) {
            result = listener.onActivityResult(requestCode, resultCode, data) && result;
        }
        return result;
    }

    public static void runOnMainThread(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnGLThread(Runnable r) {
        if (glSurfaceView != null) {
            glSurfaceView.queueEvent(r);
        } else {
            Cocos2dxGLSurfaceView.runOnGLThread(r);
        }
    }

    public static void valueCallback(String value, long handler) {
        GameLog.log("PluginWrapper.valueCallback", "value", value, "handler", handler);
    }

    public static void end() {
        GameLog.log("PluginWrapper.end");
    }
}
