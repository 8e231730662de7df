/*
 * A setting whose raw string is parsed as a JSON object; malformed text makes parse throw
 * JSONException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonObjectSetting extends Setting<JSONObject> {
    JsonObjectSetting() {
    }

    @Override
    JSONObject parse(String raw) throws JSONException {
        return new JSONObject(raw);
    }
}
