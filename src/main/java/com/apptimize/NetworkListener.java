/*
 * Saves the set of occurred event types as a JSON array of enum names and restores it: getValue
 * writes the names, setValue reads them back into an EnumSet, and shouldClear reports whether the
 * set is empty.
 */
package com.apptimize;

import java.util.EnumSet;

import org.json.JSONArray;

// Persists which event types of EventTracker's store occurred.
class NetworkListener implements StoredValue<JSONArray> {
    private static final String KEY = "";

    final EventTracker tracker;

    NetworkListener(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public JSONArray getValue() {
        JSONArray json = new JSONArray();
        for (EventType type : tracker.store.getOccurred()) {
            json.put(type.name());
        }
        return json;
    }

    @Override
    public void setValue(JSONArray json) {
        EnumSet<EventType> types = EnumSet.noneOf(EventType.class);
        if (json != null) {
            // Each enum constant is checked against every entry, so names that match no constant
            // are ignored and a name listed twice adds its type once; a null array stores an empty
            // set.
            for (EventType type : EventType.values()) {
                for (int i = 0; i < json.length(); i++) {
                    if (type.name().equals(json.optString(i))) {
                        types.add(type);
                    }
                }
            }
        }
        tracker.store.setOccurred(types);
    }

    @Override
    public boolean shouldClear() {
        return tracker.store.getOccurred().isEmpty();
    }
}
