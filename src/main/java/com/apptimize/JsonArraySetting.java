/*
 * A setting whose raw string is parsed as a JSON array; malformed text makes parse throw
 * JSONException.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

class JsonArraySetting extends Setting<JSONArray> {
    JsonArraySetting() {
    }

    @Override
    JSONArray parse(String raw) throws JSONException {
        return new JSONArray(raw);
    }
}
