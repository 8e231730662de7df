/*
 * Serializes the literal as a JSON object with a fixed tag under KEYS[0] and the string under
 * KEYS[1].
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A literal string hashed into the bucket digest.
 */
class StringCondition extends Condition2 {
    private final String value;

    StringCondition(String value) {
        this.value = value;
    }

    String getValue() {
        return value;
    }

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], KEYS[2]);
        // org.json drops the key when value is null, leaving only the tag.
        json.put(KEYS[1], value);
        return json;
    }
}
