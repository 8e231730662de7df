/*
 * Builds the PropertyMap that describes one view in a view path, from its class name and an
 * optional index, and normalises map values so that numbers of different boxed types compare
 * equal.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Describes one view of a view path, and normalises the values of such descriptions.
 */
class AttributeLookup {
    // The key of the class name.
    private static final String CLASS_KEY = "";

    private AttributeLookup() {
    }

    // The view's class name and, when given, its index under the given key.
    static PropertyMap create(Class<?> viewClass, String key, Integer index) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(CLASS_KEY, viewClass.getName());
        // With a null index, only the class name is stored.
        if (index != null) {
            map.put(key, index);
        }
        // Normalising turns an Integer index into a Long, so it equals an index given as a Long.
        sanitize(map);
        return new PropertyMap(map);
    }

    // Integral numbers become Long, other numbers Double, and null entries are dropped, so equal values compare equal.
    static void sanitize(Map<String, Object> map) {
        // The explicit iterator allows null entries to be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            Object value = entry.getValue();
            if (value == null) {
                it.remove();
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                entry.setValue(((Number) value).longValue());
            } else if (value instanceof Number) {
                entry.setValue(((Number) value).doubleValue());
            }
        }
    }
}
