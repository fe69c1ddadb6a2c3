// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents): keeps the logged events
// and the user id for tests.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static String userId;

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public static void setUserID(String id) { userId = id; }

    public static String getUserID() { return userId; }

    // Test-readable: every (name, parameters) logged so far.
    public static List<Pair<String, Bundle>> loggedEvents() { return events; }

    /**
     * Only recorded here; the SDK sends events to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) { events.add(new Pair<>(eventName, parameters)); }
}
