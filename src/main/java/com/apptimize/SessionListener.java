/*
 * Converts between the per-event-type attribute maps in tracker.store and one JSON object keyed by
 * each EventType's name. getValue builds that JSON from the live maps, setValue replaces the live
 * maps with what it parses back, and shouldClear reports whether anything is left to keep.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

// Persists the attributes of EventTracker's store, one JSON object per event type.
class SessionListener implements StoredValue<JSONObject> {
    private static final String KEY = "";

    final EventTracker tracker;

    SessionListener(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    @SneakyThrows
    public JSONObject getValue() {
        JSONObject json = new JSONObject();
        // Keys are enum names, so renaming an EventType constant leaves its stored attributes
        // unread by setValue.
        for (Map.Entry<EventType, Map<String, Object>> entry : tracker.store.getAttributeMaps().entrySet()) {
            json.put(entry.getKey().name(), new JSONObject(entry.getValue()));
        }
        return json;
    }

    @Override
    public void setValue(JSONObject json) {
        Map<EventType, Map<String, Object>> maps = new EnumMap<EventType, Map<String, Object>>(EventType.class);
        // A null json still reaches setAttributeMaps with an empty map, clearing every type; types
        // absent from the JSON, or not stored as objects, are skipped.
        if (json != null) {
            for (EventType type : EventType.values()) {
                JSONObject stored = json.optJSONObject(type.name());
                if (stored == null) {
                    continue;
                }
                Map<String, Object> attributes = new HashMap<String, Object>();
                for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    attributes.put(key, stored.opt(key));
                }
                maps.put(type, attributes);
            }
        }
        tracker.store.setAttributeMaps(maps);
    }

    @Override
    public boolean shouldClear() {
        // Only the outer map is checked, so a type holding an empty attribute map still counts as
        // something to keep.
        return tracker.store.getAttributeMaps().isEmpty();
    }
}
