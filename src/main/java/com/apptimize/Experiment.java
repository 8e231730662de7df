/*
 * Wraps a hook's JSON together with its parsed change records. fromJson reads each entry of the
 * changes array into a Change and keeps the original JSON for toJson. collectRecords concatenates
 * the records of many hooks.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A hook of the config: a set of changes (records of typed property values) applied together.
 */
class Experiment {
    // Opaque flag read by PropertyMap.
    static boolean skipRemaining;

    private final JSONObject json;
    private final List<JsonRecord> records;

    private Experiment(JSONObject json, List<JsonRecord> records) {
        this.json = json;
        // Wrapped so the records cannot be changed through this object after construction.
        this.records = Collections.unmodifiableList(records);
    }

    @SneakyThrows
    static Experiment fromJson(JSONObject json) {
        List<JsonRecord> records = new ArrayList<JsonRecord>();
        // A missing or non-array changes field yields a hook with no records. A non-object element
        // makes getJSONObject throw, and SneakyThrows rethrows it unchecked.
        JSONArray changes = json.optJSONArray(KEYS[0]);
        if (changes != null) {
            for (int i = 0; i < changes.length(); i++) {
                records.add(new Change(changes.getJSONObject(i)));
            }
        }
        return new Experiment(json, records);
    }

    @SneakyThrows
    JSONObject toJson() {
        // Returns a copy parsed from the stored JSON's text, so changes to the result never reach
        // this hook.
        return new JSONObject(json.toString());
    }

    // The change records of all the hooks, in order.
    static List<JsonRecord> collectRecords(List<Experiment> experiments) {
        List<JsonRecord> result = new ArrayList<JsonRecord>();
        for (Experiment experiment : experiments) {
            // Order is preserved: all records of the first hook, then those of the second, and so
            // on.
            result.addAll(experiment.records);
        }
        return result;
    }

    // One change of a hook: a property (kind) of a named target set to a typed value.
    static class Change extends TypedRecord {
        private final String kind;
        private final String name;
        private final String type;
        private final Object value;

        Change(JSONObject json) {
            super(json);
            // Each string field is null when its key is absent; value keeps whatever JSON type it
            // has.
            this.kind = json.optString(KEYS[1], null);
            this.name = json.optString(KEYS[2], null);
            this.type = json.optString(KEYS[3], null);
            this.value = json.opt(KEYS[4]);
        }

        @Override
        public String getKind() {
            return kind;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        @SneakyThrows
        public void writeFields(JSONObject out) {
            // Writes the four fields back under the keys the constructor reads. JSONObject.put
            // with a null value removes the key, so absent fields stay absent.
            out.put(KEYS[1], kind);
            out.put(KEYS[2], name);
            out.put(KEYS[3], type);
            out.put(KEYS[4], value);
        }
    }

    // the changes array, then the kind, name, type and value of a change
    private static final String[] KEYS = {"", "", "", "", ""};
}
