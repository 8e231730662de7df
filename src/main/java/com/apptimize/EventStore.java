/*
 * Keeps, under one lock, the set of event types seen and each type's attribute map. Writers merge
 * into or replace this state, and readers always get copies, so callers never hold the live maps.
 * read builds a key-sorted snapshot from both.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// EventTracker's in-memory state: which event types occurred, and the attributes of each type.
class EventStore {
    private final EnumSet<EventType> occurred = EnumSet.noneOf(EventType.class);
    private final Map<EventType, Map<String, Object>> attributes = new EnumMap<EventType, Map<String, Object>>(EventType.class);

    synchronized void add(EventType type) {
        occurred.add(type);
    }

    // Merges the properties into the attributes of the type; true if any value changed.
    synchronized boolean merge(EventType type, Map<String, Object> properties) {
        // Creates the type's map on the first merge, even when the properties are empty.
        Map<String, Object> current = attributes.get(type);
        if (current == null) {
            current = new HashMap<String, Object>();
            attributes.put(type, current);
        }
        boolean changed = false;
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // A key is written when it is new or its value differs by Utils.looseEquals. For
            // example, merging {a=1, b=2} into {a=1} writes only b and returns true; merging {a=1}
            // again returns false.
            if (!current.containsKey(entry.getKey()) || !Utils.looseEquals(current.get(entry.getKey()), entry.getValue())) {
                current.put(entry.getKey(), entry.getValue());
                changed = true;
            }
        }
        return changed;
    }

    // All attributes; the global ones win over those of the events.
    synchronized Map<String, Object> getAll() {
        // Both calls return fresh copies, so the overlay never alters the stored maps.
        Map<String, Object> all = getFor(AttributeSource.EVENTS);
        all.putAll(getAttributes(EventType.GLOBAL));
        return all;
    }

    synchronized Map<String, Object> getFor(AttributeSource source) {
        // GLOBAL returns only a copy of the global map. Any other source merges every non-global
        // type, and later types in enum order overwrite earlier ones on shared keys.
        if (source == AttributeSource.GLOBAL) {
            return getAttributes(EventType.GLOBAL);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        for (Map.Entry<EventType, Map<String, Object>> entry : attributes.entrySet()) {
            if (entry.getKey() != EventType.GLOBAL) {
                result.putAll(entry.getValue());
            }
        }
        return result;
    }

    synchronized Map<String, Object> getAttributes(EventType type) {
        Map<String, Object> current = attributes.get(type);
        // Always a new map, empty when the type has none, so callers may modify it freely.
        return current == null ? new HashMap<String, Object>() : new HashMap<String, Object>(current);
    }

    synchronized Object getAttribute(EventType type, String key) {
        Map<String, Object> current = attributes.get(type);
        return current == null ? null : current.get(key);
    }

    synchronized Set<EventType> getOccurred() {
        return EnumSet.copyOf(occurred);
    }

    synchronized Map<EventType, Map<String, Object>> getAttributeMaps() {
        Map<EventType, Map<String, Object>> copy = new EnumMap<EventType, Map<String, Object>>(EventType.class);
        for (Map.Entry<EventType, Map<String, Object>> entry : attributes.entrySet()) {
            // Inner maps are copied one level deep; the values themselves are shared.
            copy.put(entry.getKey(), new HashMap<String, Object>(entry.getValue()));
        }
        return copy;
    }

    // Replaces the occurred types with the persisted ones.
    synchronized void setOccurred(Set<EventType> types) {
        occurred.clear();
        occurred.addAll(types);
    }

    // Replaces the attributes with the persisted ones.
    synchronized void setAttributeMaps(Map<EventType, Map<String, Object>> maps) {
        attributes.clear();
        // Each inner map is copied, so later changes by the caller do not reach the store.
        for (Map.Entry<EventType, Map<String, Object>> entry : maps.entrySet()) {
            attributes.put(entry.getKey(), new HashMap<String, Object>(entry.getValue()));
        }
    }

    // A snapshot with sorted keys, so that equal states give equal checksums in every process.
    synchronized Map<String, Object> read() {
        Map<String, Object> snapshot = new TreeMap<String, Object>();
        for (EventType type : EventType.values()) {
            Map<String, Object> current = attributes.get(type);
            // A type appears when it occurred or has attributes. Each entry is a two-element list
            // of the occurred flag and the sorted attributes; for example, GLOBAL with {b=2, a=1}
            // that has not occurred gives [false, {a=1, b=2}].
            if (current != null || occurred.contains(type)) {
                List<Object> entry = new ArrayList<Object>();
                entry.add(occurred.contains(type));
                entry.add(new TreeMap<String, Object>(current == null ? Collections.<String, Object>emptyMap() : current));
                snapshot.put(type.name(), entry);
            }
        }
        return snapshot;
    }
}
