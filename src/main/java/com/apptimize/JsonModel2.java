/*
 * Base for models that keep the JSON fields they don't map themselves: setExtras stores a private
 * copy of those fields, so later changes to the caller's map don't reach the model, and
 * writeExtras, called after the model has put its own fields, adds only the keys still missing, so
 * the model's own values win.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A model that keeps the JSON fields it does not read, across a round trip.
 */
public abstract class JsonModel2 {
    private Map<String, Object> extras = Collections.emptyMap();

    void setExtras(Map<String, Object> extras) {
        this.extras = new HashMap<String, Object>(extras);
    }

    // Puts back every kept field that the model itself did not write.
    @SneakyThrows
    void writeExtras(JSONObject json) {
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            if (!json.has(entry.getKey())) {
                json.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
