// Stand-in for Firebase Analytics (com.google.firebase.analytics): keeps the logged events, the user id
// and the user properties for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<Pair<String, Bundle>> events = new ArrayList<>();
    private static final Map<String, String> userProperties = new HashMap<>();
    private static String userId;

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    // Test-readable: the logged (name, parameters), the user id and the user properties.
    public static List<Pair<String, Bundle>> loggedEvents() { return events; }

    public static String userId() { return userId; }

    public static Map<String, String> userProperties() { return userProperties; }

    public void logEvent(String name, Bundle params) { events.add(new Pair<>(name, params)); }

    public void setUserId(String id) { userId = id; }

    /**
     * A null value stays as a null entry here; the real SDK removes the property.
     */
    public void setUserProperty(String name, String value) { userProperties.put(name, value); }
}
