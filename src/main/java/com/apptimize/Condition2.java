/*
 * Picks the subclass for one seed component from its JSON type field; each subclass writes itself
 * back through toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One component of the seed that a config's bucket is computed from.
 */
abstract class Condition2 {
    // Keys: type, value; the type names: literal string, user id.
    static final String[] KEYS = {"", "", "", ""};

    static Condition2 fromJson(JSONObject json) throws JSONException {
        String type = json.optString(KEYS[0]);
        // A string type needs the value key, and getString throws JSONException when it is
        // missing; any type that matches neither name is kept whole as JsonBackedData rather than
        // rejected.
        if (KEYS[2].equals(type)) {
            return new StringCondition(json.getString(KEYS[1]));
        }
        if (KEYS[3].equals(type)) {
            return new BinaryCondition();
        }
        return new JsonBackedData(json);
    }

    abstract JSONObject toJson() throws JSONException;
}
