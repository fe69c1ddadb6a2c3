// Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android): keeps the start options, the user id
// and the logged events for tests.
package com.flurry.android;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    private static final List<Pair<String, Map<String, String>>> events = new ArrayList<>();
    private static Builder started;
    private static String apiKey, userId;

    // Test-readable: the builder and api key of the start, the user id and the logged (name, parameters).
    public static Builder started() { return started; }

    public static String apiKey() { return apiKey; }

    public static String userId() { return userId; }

    public static List<Pair<String, Map<String, String>>> loggedEvents() { return events; }

    public static void setUserId(String id) { userId = id; }

    public static void logEvent(String eventId, Map<String, String> parameters) { events.add(new Pair<>(eventId, parameters)); }

    public static class Builder {
        public boolean logEnabled, captureUncaughtExceptions;
        public long continueSessionMillis;
        public int logLevel;

        public Builder withLogEnabled(boolean enabled) { logEnabled = enabled; return this; }

        public Builder withCaptureUncaughtExceptions(boolean capture) { captureUncaughtExceptions = capture; return this; }

        public Builder withContinueSessionMillis(long millis) { continueSessionMillis = millis; return this; }

        public Builder withLogLevel(int level) { logLevel = level; return this; }

        /**
         * Only records the builder and key; no session starts and nothing is sent.
         */
        public void build(Context context, String key) {
            started = this;
            apiKey = key;
        }
    }
}
