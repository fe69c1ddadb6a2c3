/*
 * Singleton wrapper over Android SharedPreferences, where each call names a group file and a key.
 * Int, string and boolean values are read with a caller-given default and written with apply.
 * Every method reads the global application context at call time, so until that context is set,
 * reads return the default and writes are silently dropped.
 */
package com.dallalia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallalia.sdk.core.GlobalDataCenter;

public class SharedPreferencesHelper {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final SharedPreferencesHelper instance = new SharedPreferencesHelper();

    public static SharedPreferencesHelper getInstance() {
        return instance;
    }

    private SharedPreferences prefs(String group) {
        Context context = GlobalDataCenter.applicationContext;
        // The preferences are looked up again on each call; MODE_PRIVATE keeps the file private to
        // this app.
        return context == null ? null : context.getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public int getSharedInt(String group, String key, int def) {
        SharedPreferences sp = prefs(group);
        // If a value of another type is stored under the same key, getInt throws
        // ClassCastException instead of returning the default.
        return sp == null ? def : sp.getInt(key, def);
    }

    public void setSharedInt(String group, String key, int value) {
        SharedPreferences sp = prefs(group);
        if (sp != null) {
            // apply writes to disk in the background, but a read made right after already sees the
            // new value in memory.
            sp.edit().putInt(key, value).apply();
        }
    }

    public String getSharedString(String group, String key, String def) {
        SharedPreferences sp = prefs(group);
        return sp == null ? def : sp.getString(key, def);
    }

    public void setSharedString(String group, String key, String value) {
        SharedPreferences sp = prefs(group);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean getSharedBoolean(String group, String key, boolean def) {
        SharedPreferences sp = prefs(group);
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public void setSharedBoolean(String group, String key, boolean value) {
        SharedPreferences sp = prefs(group);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
