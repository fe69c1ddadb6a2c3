// Stand-in helper for plugin-x's hand-over to the game (org.cocos2dx.plugin): logs `Game: <Name> {json}`, with Object
// arguments as JSON objects of their own fields (by reflection), maps as JSON objects and null as JSON null.
package org.cocos2dx.plugin;

import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

class GameLog {
    static void log(String name, Object... namesAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], toJson(namesAndValues[i + 1]));
            }
            Log.i("Game", name + " " + json.toString().replace("\\/", "/"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object toJson(Object value) throws Exception {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        JSONObject json = new JSONObject();
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!field.isSynthetic() && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                json.put(field.getName(), toJson(field.get(value)));
            }
        }
        return json;
    }
}
