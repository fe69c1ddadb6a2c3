// Stand-in for Bugtags' crash/bug reporter (com.bugtags.library): keeps the start arguments, user data,
// the resumed activity and the touch count for tests.
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import java.util.HashMap;
import java.util.Map;

public final class Bugtags {
    public static final int BTGInvocationEventBubble = 2;
    private static final Map<String, String> userData = new HashMap<>();
    private static String appKey;
    private static int invocationEvent;
    private static BugtagsOptions options;
    private static Activity resumed;
    private static int touches;

    // Test-readable: what start, setUserData, onResume/onPause and onDispatchTouchEvent were given.
    public static String appKey() { return appKey; }

    public static int invocationEvent() { return invocationEvent; }

    public static BugtagsOptions options() { return options; }

    public static Map<String, String> userData() { return userData; }

    public static Activity resumedActivity() { return resumed; }

    public static int touchCount() { return touches; }

    /**
     * Only stores its arguments and ignores the Application; no reporting is started.
     */
    public static void start(String key, Application app, int event, BugtagsOptions opts) {
        appKey = key;
        invocationEvent = event;
        options = opts;
    }

    public static void setUserData(String key, String value) { userData.put(key, value); }

    public static void onResume(Activity activity) { resumed = activity; }

    public static void onPause(Activity activity) { resumed = null; }

    /**
     * Only counts calls; the activity and event are ignored.
     */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) { touches++; }
}
