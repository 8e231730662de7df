/*
 * Serializes to an object holding only the type key, set to the type name that Condition2.fromJson
 * turns back into a BinaryCondition.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands for the bytes of the user id in the bucket digest.
 */
class BinaryCondition extends Condition2 {

    @Override
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], KEYS[3]);
        return json;
    }
}
