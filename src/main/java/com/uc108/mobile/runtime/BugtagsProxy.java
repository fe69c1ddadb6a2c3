/*
 * Starts the Bugtags crash and feedback reporter from the app's manifest meta-data, then forwards
 * activity lifecycle and touch events to it. init sets the shared support flag only after a
 * successful start. Every forwarding method checks that flag, so each does nothing when the
 * library is absent, the key is missing, or init was never called or failed.
 */
package com.uc108.mobile.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;

public class BugtagsProxy {
    private static final String TAG = BugtagsProxy.class.getSimpleName();

    /**
     * Written only by init, and stays false if any step there throws.
     */
    static boolean support = false;

    public static boolean init(Application app) {
        try {
            // Fails here when the Bugtags library is not bundled
            Class.forName("com.bugtags.library.Bugtags");
            String pkgName = app.getPackageName();
            PackageManager pm = app.getBaseContext().getPackageManager();
            Bundle bundle = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA).metaData;
            String code = bundle.getString("bugtags_key");
            // A missing meta-data bundle or key also throws here; like the explicit exception, it
            // is caught below and leaves support false.
            if (code.isEmpty()) {
                throw new Exception("need bugtags_key!");
            }

            Log.d(TAG, "bugtags_key:" + code);
            // The version name comes from the installed package info; the version code is the
            // integer meta-data "buildTime", or 0 when it is absent.
            BugtagsOptions options = new BugtagsOptions.Builder()
                    .versionName(pm.getPackageInfo(pkgName, 0).versionName)
                    .versionCode(bundle.getInt("buildTime", 0))
                    .enableCapturePlus(true)
                    .build();
            Bugtags.start(code, app, Bugtags.BTGInvocationEventBubble, options);
            support = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return support;
    }

    public static void setUserData(String key, String value) {
        if (support) {
            Bugtags.setUserData(key, value);
        }
    }

    public static void onPause(Activity act) {
        if (support) {
            Bugtags.onPause(act);
        }
    }

    public static void onResume(Activity act) {
        if (support) {
            Bugtags.onResume(act);
        }
    }

    public static void onDispatchTouchEvent(Activity act, MotionEvent motionEvent) {
        if (support) {
            Bugtags.onDispatchTouchEvent(act, motionEvent);
        }
    }
}
