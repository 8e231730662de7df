/*
 * Copies every top-level field of a JSON object into a new map, key by key, so the fields can be
 * kept and written back later.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the fields of a JSON object, so that a model can write back the ones it does not know.
 */
class JsonHelper {

    private JsonHelper() {
    }

    static Map<String, Object> extractExtras(JSONObject json) {
        Map<String, Object> extras = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt hands back the value as stored, so nested objects and arrays stay org.json
            // values and a JSON null stays JSONObject.NULL.
            extras.put(key, json.opt(key));
        }
        return extras;
    }
}
