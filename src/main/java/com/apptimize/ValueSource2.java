/*
 * Adds the table of allowed names and values to the JSON that Modes builds for a Number attribute.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode of an enumerated int attribute: only the named constants of its table are allowed.
 */
class ValueSource2 extends Modes<Number> {
    private static final String KEY_VALUES = "";

    private final JSONObject source;

    ValueSource2(JSONObject source) {
        super(Number.class);
        this.source = source;
    }

    /** The table of allowed names and their int values. */
    JSONObject getSource() {
        return source;
    }

    @Override
    JSONObject toJson(String name, Number value) throws JSONException {
        JSONObject json = super.toJson(name, value);
        // The table object itself is put in, not a copy, so later changes to source also show in
        // JSON built earlier.
        json.put(KEY_VALUES, source);
        return json;
    }
}
