/*
 * Keeps named double values in a map guarded by this object's monitor; every read and write goes
 * through a synchronized method. fromJson fills a new store before any other thread can see it, so
 * it writes the map directly.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metric values of one enrolled variant.
 */
public class PageEntryStore {
    private final Map<String, Double> values = new HashMap<String, Double>();

    public PageEntryStore() {
    }

    // Adds to the named value.
    public synchronized void add(String name, double value) {
        // Example: add("x", 1) then add("x", 2) leaves 3, and a later update("x", 5) leaves 5.
        Double current = values.get(name);
        values.put(name, current == null ? value : current + value);
    }

    // Sets the named value.
    public synchronized void update(String name, double value) {
        values.put(name, value);
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            json.put(entry.getKey(), entry.getValue().doubleValue());
        }
        return json;
    }

    public static PageEntryStore fromJson(JSONObject json) throws JSONException {
        PageEntryStore store = new PageEntryStore();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A non-numeric value makes getDouble throw JSONException, which aborts the whole
            // load.
            store.values.put(key, json.getDouble(key));
        }
        return store;
    }

    @Override
    public synchronized boolean equals(Object other) {
        if (!(other instanceof PageEntryStore)) {
            return false;
        }
        PageEntryStore that = (PageEntryStore) other;
        // Both monitors are held so neither map changes during the comparison.
        synchronized (that) {
            return values.equals(that.values);
        }
    }

    @Override
    public synchronized int hashCode() {
        return values.hashCode();
    }
}
