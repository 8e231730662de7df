/*
 * Condition2 whose toJson returns the exact JSONObject given at construction, not a copy.
 */
package com.apptimize;

import org.json.JSONObject;

class JsonBackedData extends Condition2 {
    private JSONObject json;

    JsonBackedData(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return this.json;
    }
}
