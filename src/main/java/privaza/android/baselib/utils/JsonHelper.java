/*
 * Turns an org.json object tree into plain Java collections: jsonToMap walks an object's keys and
 * hands each value to convert, which recurses into nested objects and arrays.
 */
package privaza.android.baselib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Converts JSON into plain maps and lists.
 */
public class JsonHelper {

    /**
     * Keeps the key order; nested objects become maps, arrays become lists and JSON null becomes
     * null.
     */
    public static LinkedHashMap<String, Object> jsonToMap(JSONObject json) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // A null object gives an empty map, not null.
        if (json == null)
            return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(json.opt(key)));
        }
        return map;
    }

    private static Object convert(Object value) {
        if (value instanceof JSONObject)
            return jsonToMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(convert(array.opt(i)));
            return list;
        }
        // Strings, numbers and booleans pass through as they are; only the JSONObject.NULL marker
        // is swapped, so {"a":null} maps a to null.
        return value == JSONObject.NULL ? null : value;
    }
}
