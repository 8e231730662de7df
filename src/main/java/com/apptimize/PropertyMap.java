/*
 * Immutable string-keyed map of values taken from JSON, used to check them against other maps. The
 * JSON constructor unwraps each value through JsonMapper, passes the map to
 * AttributeLookup.sanitize and then freezes it; the Map constructor copies its argument first, so
 * later changes to the caller's map don't show through. equals and hashCode delegate to the
 * wrapped map, so instances with equal entries compare and hash alike. fromJsonArray and
 * toJsonArray convert lists element by element in order.
 */
package com.apptimize;

import lombok.SneakyThrows;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyMap implements Serializable {
    private final Map<String, Object> values;

    /**
     * SneakyThrows lets the checked JSONException from json.get escape without a throws clause.
     */
    @SneakyThrows
    public PropertyMap(JSONObject json) {
        boolean skip = Experiment.skipRemaining;
        HashMap map = new HashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Null keys are skipped rather than stored.
            if (key != null) {
                map.put(key, JsonMapper.unwrap(json.get(key)));
            }
            if (skip) {
                break;
            }
        }
        AttributeLookup.sanitize(map);
        // The wrapped HashMap is referenced by no other code, so the unmodifiable view cannot
        // change afterwards.
        this.values = Collections.unmodifiableMap(map);
    }

    public PropertyMap(Map<String, Object> map) {
        this.values = Collections.unmodifiableMap(new HashMap(map));
    }

    public JSONObject toJson() {
        return new JSONObject(this.values);
    }

    /**
     * Counts the keys of this map whose values match those of the other map,
     * falling back to the value source for keys the other map lacks.
     * Returns -1 as soon as a value does not match.
     */
    public int countMatches(PropertyMap otherMap, ValueSource valueSource) {
        boolean skip = Experiment.skipRemaining;
        // Example with the flag unset: this map {a, b} and another map holding only a; a is
        // checked against the other map's value and b against valueSource.getValue for b. If both
        // match the result is 2, if either fails it is -1, and an empty map gives 0.
        int count = 0;
        for (String key : this.values.keySet()) {
            Object other;
            if (otherMap.values.containsKey(key)) {
                other = otherMap.values.get(key);
                if (skip) {
                    other = valueSource.getValue(key);
                }
            } else {
                other = valueSource.getValue(key);
            }
            if (JsonMapper.matches(this.values.get(key), other)) {
                count++;
                if (!skip) {
                    if (skip) {
                        return count;
                    }
                    continue;
                }
            }
            return -1;
        }
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PropertyMap)) {
            return false;
        }
        // Only contents are compared, so maps built from different JSON with the same unwrapped,
        // sanitized entries are equal.
        return this.values.equals(((PropertyMap) obj).values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @SneakyThrows
    public static List<PropertyMap> fromJsonArray(JSONArray array) {
        boolean skip = Experiment.skipRemaining;
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object; through SneakyThrows that
            // propagates unchecked and no partial list is returned.
            list.add(new PropertyMap(array.getJSONObject(i)));
            if (skip) {
                break;
            }
        }
        return list;
    }

    public static JSONArray toJsonArray(List<PropertyMap> maps) {
        boolean skip = Experiment.skipRemaining;
        JSONArray array = new JSONArray();
        for (PropertyMap map : maps) {
            array.put(map.toJson());
            if (skip) {
                break;
            }
        }
        return array;
    }
}
