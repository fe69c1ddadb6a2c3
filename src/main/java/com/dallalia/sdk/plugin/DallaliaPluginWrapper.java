/*
 * Static facade that an Activity calls to register with the SDK and to forward its lifecycle
 * events. Every init call registers the listener and the plugin activity for the context and
 * records the context as top context. Plugin initialization and creation of the main-thread
 * handler run only until one init succeeds. Lifecycle methods delegate to
 * DallaliaPluginActivityWrapper, and onResume also refreshes the top context. runOnMainThread does
 * nothing before init, and runOnGLThread runs tasks inline when no surface view is set.
 */
package com.dallalia.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.dallalia.sdk.DallaliaSDKManager;
import com.dallalia.sdk.plugin.callback.DallaliaSDKListener;
import com.dallalia.sdk.utils.DallaliaUserUtils;

import java.util.Hashtable;

public class DallaliaPluginWrapper {
    private static final String TAG = "PluginWrapper";


    /**
     * Set only after the plugin's InitInActivity returns without throwing; if it throws, the next
     * init call retries the initialization.
     */
    private static boolean isInit = false;
    /**
     * Set by setGLSurfaceView; while it is null, runOnGLThread runs tasks on the calling thread.
     */
    private static GLSurfaceView sGLSurfaceView;
    /**
     * new Handler() binds to the calling thread's Looper, so init must run on the main thread for
     * runOnMainThread to post there.
     */
    private static Handler sMainThreadHandler;

    public static synchronized void init(Context context , final DallaliaSDKListener listener) {
        init(context, listener, null);
    }
    public static synchronized void init(Context context , final DallaliaSDKListener listener, Hashtable<String, String> defaultExtras) {

        // Registration and the top-context update run on every call, even after initialization, so
        // each Activity that calls init is tracked.
        DallaliaListenerWrapper.getInstance().addListener(context, listener);
        DallaliaPluginActivityWrapper.getInstance().addPluginActivity(context);

        DallaliaSDKManager.getInstance().setTopContext(context);


        if(!isInit) {
            // Exceptions are printed and swallowed, so init never throws; isInit stays false and a
            // later init tries again.
            try {
                DallaliaSDKManager.getInstance().getPlugin()
                        .InitInActivity(context, ConfigInfo.getInstance());
                isInit = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if(sMainThreadHandler == null) {
                sMainThreadHandler = new Handler();
            }
        }
    }

    /**
     * Undoes init's registrations for this context. isInit is not reset, so a later init skips
     * plugin initialization.
     */
    public static synchronized void onDestroy(Context context) {
        DallaliaPluginActivityWrapper.getInstance().onDestroy(context);
        DallaliaListenerWrapper.getInstance().removeListener(context);
    }

    public static PluginProtocol getPlugin() {
        return DallaliaSDKManager.getInstance().getPlugin();

    }

    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        DallaliaPluginWrapper.sGLSurfaceView = glSurfaceView;
    }

    public static Context getTopContext() {
        return DallaliaSDKManager.getInstance().getTopContext();
    }

    /**
     * Posts to the GL thread through queueEvent when a surface view is set; otherwise it logs and
     * runs the task synchronously on the caller's thread.
     */
    public static void runOnGLThread(Runnable runnable) {
        if(DallaliaPluginWrapper.sGLSurfaceView != null) {
            DallaliaPluginWrapper.sGLSurfaceView.queueEvent(runnable);
        } else {
            Log.i(TAG, "runOnGLThread sGLSurfaceView is null");
            runnable.run();
        }
    }

    /**
     * Before init has created the handler, the runnable is dropped without notice.
     */
    public static void runOnMainThread(Runnable runnable) {
        if(DallaliaPluginWrapper.sMainThreadHandler != null) {
            DallaliaPluginWrapper.sMainThreadHandler.post(runnable);
        }
    }

    /**
     * Starts the configured game activity by class name and then finishes the current one. An
     * empty name only logs and returns. If the class is not found, the error is logged and the
     * current activity stays open.
     */
    public static void SwitchToGameActivity(Activity activity) {
        String gameActivityName = DallaliaSDKManager.getInstance().getAppInfo().getGameActivity();
        if(gameActivityName.equals("")){
            Log.d(TAG , "未设置gameactivity");
            return;
        }

        try {
            Class<?> myClass  = Class.forName(gameActivityName);
            Intent intent = new Intent(activity, myClass);
            activity.startActivity(intent);

            // Runs only after startActivity returns, so the caller closes once the launch has been
            // requested.
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG , e.getMessage());
        }
    }


    /**
     * Makes the most recently resumed context the top context before forwarding, so getTopContext
     * follows it.
     */
    public static void onResume(Context context) {
        DallaliaSDKManager.getInstance().setTopContext(context);
        DallaliaPluginActivityWrapper.getInstance().onResume(context);
    }

    public static void onPause(Context context) {
        DallaliaPluginActivityWrapper.getInstance().onPause(context);
    }

    public static void onStop(Context context) {
        DallaliaPluginActivityWrapper.getInstance().onStop(context);
    }

    public static void finish(Context context) {
        DallaliaPluginActivityWrapper.getInstance().finish(context);
    }

    /**
     * After forwarding the intent, it refreshes user info through DallaliaUserUtils.
     */
    public static void onNewIntent(Context context, Intent intent) {
        DallaliaPluginActivityWrapper.getInstance().onNewIntent(context, intent);
        DallaliaUserUtils.freshUserInfo();
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        DallaliaPluginActivityWrapper.getInstance().onActivityResult(context, requestCode, resultCode, data);
    }

    public static void onRestart(Context context) {
        DallaliaPluginActivityWrapper.getInstance().onRestart(context);
    }

    public static void onStart(Context context) {
        DallaliaPluginActivityWrapper.getInstance().onStart(context);
    }

    public DallaliaPluginWrapper() {
    }
}
