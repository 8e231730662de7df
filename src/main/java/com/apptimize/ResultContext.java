package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

// Named SDK parameters sent with the configuration (its metadata).
class ResultContext {
    private static final ResultContext EMPTY = new ResultContext(new HashMap<String, Object>());

    private final Map<String, Object> properties;

    ResultContext(Map<String, Object> properties) {
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }

    // The instance used when no parameters are known.
    static ResultContext current() {
        return EMPTY;
    }

    @SneakyThrows
    static ResultContext fromJson(JSONObject json) {
        Map<String, Object> properties = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.put(key, json.get(key));
        }
        return new ResultContext(properties);
    }

    JSONObject toJson() {
        return new JSONObject(properties);
    }

    Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResultContext && MapUtils.equivalent(properties, ((ResultContext) other).properties);
    }

    @Override
    public int hashCode() {
        return properties.keySet().hashCode();
    }
}
