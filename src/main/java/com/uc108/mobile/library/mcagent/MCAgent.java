/*
 * Static hub holding the current Activity and the engine callback. init() stores the Activity and
 * initializes DeviceUtils and BusinessUtils. Lifecycle calls are forwarded only when they come
 * from that same Activity, and onDestroy clears both references. readyCocos() must set the
 * callback before runOnGLThread can deliver anything; until then, and after onDestroy, runnables
 * are logged and dropped. The DNS methods delegate to the HttpDnsHelper singleton.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.dallalia.sdk.core.HttpDnsHelper;

import java.util.List;

import org.cocos2dx.plugin.PluginWrapper;

public class MCAgent {
    private static final String TAG = "MCAgent";

    public static boolean nativeInited = false;
    public static Activity activity = null;
    public static IPluginCallback appProtocol = null;
    public final static int LAUNCH_MODE_ALONE = 1;
    public final static int LAUNCH_MODE_PLATFORM = 2;
    public final static int LAUNCH_MODE_PLATFORM_SET = 3;
    public final static String LAUNCH_MODE_STRING = "LaunchMode";
    public final static String LAUNCH_PATH_STRING = "LaunchPath";

    public static void init(Activity context) {
        Log.i(TAG, "BuildConfig @2.1.20191113.1");
        activity = context;
        DeviceUtils.init();
        BusinessUtils.init();
    }

    /**
     * Defaults to LAUNCH_MODE_ALONE when the launching intent has no LaunchMode extra; it needs
     * init() first, since activity is null before that.
     */
    public static int getLaunchMode() {
        return activity.getIntent().getIntExtra(LAUNCH_MODE_STRING, LAUNCH_MODE_ALONE);
    }

    /**
     * The identity check ignores lifecycle calls from any other Activity.
     */
    public static void onResume(Activity context) {
        if (activity==context)
            DeviceUtils.onResume(context);
    }

    public static void onPause(Activity context) {
        if (activity==context)
            DeviceUtils.onPause(context);
    }

    public static void onDestroy(Activity context) {
        if (activity==context) {
            DeviceUtils.onDestroy();
            BusinessUtils.onDestroy();
            appProtocol = null;
            activity = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void runOnGLThread(Runnable runnable) {
        if (appProtocol != null) {
            appProtocol.runOnGLThread(runnable);
        } else {
            Log.d(TAG, "runOnGLThread()#appProtocol is null");
        }
    }

    public static void readyCocos(IPluginCallback service) {
        appProtocol = service;
        Log.d(TAG, "readyCocos()#appProtocol set.");
    }

    /**
     * Clears nativeInited and ends the plugin wrapper before notifying the callback; appProtocol
     * itself is kept.
     */
    public static void endCocos() {
        nativeInited = false;
        PluginWrapper.end();
        if (appProtocol != null) {
            appProtocol.endCocos();
        }
    }

    public static void nativeReady() {
        nativeInited = true;
    }

    public static void preResolveHosts(String hostnames) {

    }

    public static String getHostIp(String hostname) {
        return HttpDnsHelper.getInstance().getIpByHost(hostname);
    }

    /**
     * Sends each resolved IP to native code through PluginWrapper.valueCallback, one call per
     * address with the same handler. Returns 0 when at least one address was sent and 6 when the
     * list is null or empty.
     */
    public static int getIpList(String hostname, long handler) {
        int code = 6;
        List<String> ipList = HttpDnsHelper.getInstance().getIpListByHost(hostname);
        if (ipList != null && !ipList.isEmpty()) {
            for (String ip: ipList) {
                PluginWrapper.valueCallback(ip, handler);
                code = 0;
            }
        }
        return code;
    }

    public static void addDnsCache(String hostname, String ip) {
        HttpDnsHelper.getInstance().addDnsCache(hostname, ip);
    }


    public static void removeDnsCache(String hostname) {
        HttpDnsHelper.getInstance().removeDnsCache(hostname);
    }

    public static void onNewIntent(Intent intent) {
        BusinessUtils.onNewIntent(intent);
    }
}
