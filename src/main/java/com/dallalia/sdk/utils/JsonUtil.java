/*
 * Null-tolerant helpers over org.json objects. The get methods throw JSONException like
 * JSONObject's own getters, and the opt methods return fallbacks instead. The conversion methods
 * copy an object's top-level entries into a map, a string table or a URL query string.
 */
package com.dallalia.sdk.utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * These three pass straight through and throw NullPointerException for a null object.
     */
    public static JSONObject getObject(JSONObject jo, String key) throws JSONException {
        return jo.getJSONObject(key);
    }

    public static String getString(JSONObject jo, String key) throws JSONException {
        return jo.getString(key);
    }

    public static int getInt(JSONObject jo, String key) throws JSONException {
        return jo.getInt(key);
    }

    /**
     * True only for a present, non-null value: for {"a": null}, key a gives false, while has alone
     * would give true.
     */
    public static boolean reallyHas(JSONObject jo, String key) {
        return jo != null && jo.has(key) && !jo.isNull(key);
    }

    public static String optString(JSONObject jo, String key) {
        // An absent key, a JSON null or a null object gives an empty string; a number comes back
        // as its text, for example 5 gives "5".
        return reallyHas(jo, key) ? jo.optString(key) : "";
    }

    public static int optInt(JSONObject jo, String key) {
        // Gives 0 for a null object, a missing key, or a value that can't be read as a number.
        return jo == null ? 0 : jo.optInt(key);
    }

    public static boolean optBoolean(JSONObject jo, String key) {
        return jo != null && jo.optBoolean(key);
    }

    public static JSONObject optObject(JSONObject jo, String key) {
        return jo == null ? null : jo.optJSONObject(key);
    }

    /**
     * Only the top level is copied: nested objects and arrays stay JSONObject and JSONArray
     * values, and a JSON null stays JSONObject.NULL.
     */
    public static Map<String, Object> jsonObjectToMap(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, jo.opt(key));
        }
        return map;
    }

    /**
     * Same as jsonObjectToMap, including its null result for a null object.
     */
    public static Map<String, Object> converToMap(JSONObject jo) {
        return jsonObjectToMap(jo);
    }

    /**
     * Returns an empty table, not null, for a null object.
     */
    public static Hashtable<String, String> converToHashTable(JSONObject jo) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        if (jo == null) {
            return table;
        }
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            // JSON nulls are skipped so no "null" text is stored; other values become their
            // toString form, with nested objects as JSON text.
            if (!jo.isNull(key)) {
                table.put(key, jo.opt(key).toString());
            }
        }
        return table;
    }

    /**
     * Keys follow the object's iteration order and only the values are URL-encoded, for example
     * {a: "x y", b: null} gives a=x+y; a null object throws NullPointerException.
     */
    public static String converToUrlQurey(JSONObject jo) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
            String key = it.next();
            if (jo.isNull(key)) {
                continue;
            }
            // The separator goes before every written entry except the first, so skipped nulls
            // leave no stray "&".
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(StringUtils.UrlEncode(jo.opt(key).toString()));
        }
        return sb.toString();
    }
}
