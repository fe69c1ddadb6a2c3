/*
 * Static helpers that test arrays, lists and maps for emptiness and convert between String-keyed
 * maps, Hashtables and JSON text. Null inputs are treated as empty: the checks report empty and
 * the converters return a new empty collection.
 */
package com.dallalia.sdk.utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集合对象工具方法
 *
 */
public class CollectionUtils {

    /**
     * Both null and a zero-length array count as empty.
     */
    public static boolean isNotEmpty(Object[] arr) {
        if(arr == null){
            return false;
        }
        return arr.length != 0;
    }

    public static boolean isEmpty(Object[] arr) {
        return !isNotEmpty(arr);
    }

    public static boolean isNotEmpty(List<?> array) {
        if (array == null) {
            return false;
        }
        return !array.isEmpty();
    }

    public static boolean isEmpty(List<?> array) {
        return !isNotEmpty(array);
    }

    public static boolean isNotEmpty(Map<?, ?> value) {
        if (value == null) {
            return false;
        }
        return !value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return !isNotEmpty(value);
    }

    /**
     * Each value is stored as its toString form, so an Integer 5 becomes "5"; a null value throws
     * NullPointerException, a null key is rejected by Hashtable, and a non-String key throws
     * ClassCastException.
     */
    public static Hashtable<String, String> hashMapObjectToHashTableString(HashMap<String, Object> hashMap) {

        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        if (hashMap == null) {
            return hashtable;
        }
        Iterator it = hashMap.entrySet().iterator();
        Map.Entry mapEntry;
        while (it.hasNext()) {
            mapEntry = (Map.Entry) it.next();
            hashtable.put((String) mapEntry.getKey(), mapEntry.getValue().toString());
        }
        return hashtable;
    }

    /**
     * Same conversion as the HashMap version, accepting any Map implementation.
     */
    public static Hashtable<String, String> mapObjectToHashTable(Map<String, Object> map) {

        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        if (map == null) {
            return hashtable;
        }
        Iterator it = map.entrySet().iterator();
        Map.Entry mapEntry;
        while (it.hasNext()) {
            mapEntry = (Map.Entry) it.next();
            hashtable.put((String) mapEntry.getKey(), mapEntry.getValue().toString());
        }
        return hashtable;
    }

    /**
     * Copies entries unchanged, so the values remain Strings typed as Object.
     */
    public static Map<String, Object> hashTableToMap(Hashtable<String, String> hashtable) {
        Map<String, Object> result = new HashMap<String, Object>();
        if (hashtable == null) {
            return result;
        }
        Iterator it = hashtable.entrySet().iterator();
        Map.Entry mapEntry;
        while (it.hasNext()) {
            mapEntry = (Map.Entry) it.next();
            result.put((String) mapEntry.getKey(), mapEntry.getValue());
        }
        return result;
    }

    /**
     * Parses the text as a JSON object and converts it with JsonUtil.converToMap; invalid JSON is
     * printed and an empty map is returned.
     */
    public static Map<String, Object> stringToMap(String value){
        Map<String, Object> map = new HashMap<String, Object>();
        if (value != null && value != "") {
            try {
                map = JsonUtil.converToMap(new JSONObject(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }


}
