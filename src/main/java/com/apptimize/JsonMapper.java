/*
 * Moves values between org.json types and plain Java maps and lists, and compares values loosely.
 * unwrap and toMap go from JSON to Java, recursing through nested objects and arrays. toJson and
 * wrap call each other to go back, turning null into JSONObject.NULL. matches unwraps both sides
 * first, so a JSONArray and a List with matching elements count as equal.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between org.json values and plain (Serializable) maps and lists, and compares values.
 */
class JsonMapper {

    private JsonMapper() {
    }

    // JSONObject becomes a Map, JSONArray a List and JSONObject.NULL null, recursively.
    static Object unwrap(Object value) {
        // Java null and JSONObject.NULL both come out as null, so a JSON null field becomes a map
        // entry with a null value, not a missing key.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, unwrap(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        // Any other value, such as a string, number or boolean, is returned unchanged.
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> toMap(JSONObject json) throws JSONException {
        // For a non-null JSONObject, unwrap always returns a HashMap, so the cast holds; e.g.
        // {"a":[1,null]} becomes {a=[1, null]}.
        return (Map<Object, Object>) unwrap(json);
    }

    static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys go through String.valueOf, so an Integer key 1 becomes "1" and a null key
            // becomes "null"; two keys with the same string form overwrite each other.
            json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
        }
        return json;
    }

    private static Object wrap(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        // Values other than null, maps and collections, such as strings, numbers or Java arrays,
        // are put into the JSON as they are.
        return value;
    }

    // Equal values; numbers compare by value whatever their boxed type.
    static boolean matches(Object a, Object b) {
        a = unwrap(a);
        b = unwrap(b);
        if (a == null || b == null) {
            // Null matches only null; since JSONObject.NULL was unwrapped to null above,
            // JSONObject.NULL and null match each other.
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            // Integer 1 and Double 1.0 both become 1.0 here and match.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!matches(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Maps, strings and all other values fall to equals, which for maps compares their entries
        // with the entries' own equals.
        return a.equals(b);
    }
}
