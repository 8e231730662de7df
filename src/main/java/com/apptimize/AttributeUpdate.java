/*
 * A HashMap pre-filled with two entries, the attribute key and its value, that also holds the
 * TagSetter it belongs to.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Properties of the event that records an attribute change.
 */
class AttributeUpdate extends HashMap<String, Object> {
    private static final String[] keys = {"", ""};

    final TagSetter outer;

    AttributeUpdate(TagSetter outer, String key, String value) {
        this.outer = outer;
        put(keys[0], key);
        put(keys[1], value);
    }
}
