// Stand-in for Kochava's Tracker (com.kochava.base): keeps the configuration and the sent events for tests.
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private static final List<Event> sent = new ArrayList<>();
    private static Configuration configuration;

    // Test-readable: the configuration given and the events sent (their fields are public).
    public static Configuration configuration() { return configuration; }

    public static List<Event> sentEvents() { return sent; }

    /**
     * Only stores the configuration, while the real Tracker starts tracking from it.
     */
    public static void configure(Configuration c) { configuration = c; }

    /**
     * Only records the event, while the real Tracker sends it to Kochava.
     */
    public static void sendEvent(Event event) { sent.add(event); }

    public static final class Configuration {
        public final Context context;
        public String appGuid;
        public int logLevel;

        public Configuration(Context context) { this.context = context; }

        public Configuration setAppGuid(String guid) { appGuid = guid; return this; }

        public Configuration setLogLevel(int level) { logLevel = level; return this; }
    }

    public static final class Event {
        public final String type;
        public final Map<String, String> custom = new HashMap<>();
        public String name, userId;

        public Event(String type) { this.type = type; }

        public Event setUserId(String id) { userId = id; return this; }

        public Event addCustom(String key, String value) { custom.put(key, value); return this; }

        public Event setName(String n) { name = n; return this; }
    }
}
