/*
 * Parses a named flag entry from config JSON as its key plus a condition set, and writes it back
 * in the same layout. It acts as a leaf that dispatches to the visitor's visitState.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A named local flag of the config: it is true when all of its conditions hold (see LocalStore).
 */
class EntryNode implements ConfigElement {
    private final String key;
    private final ConditionSet conditions;

    private EntryNode(String key, ConditionSet conditions) {
        this.key = key;
        this.conditions = conditions;
    }

    @SneakyThrows
    static EntryNode fromJson(JSONObject json, HookContext context) {
        // The key is required: getString throws JSONException when it is absent, which
        // SneakyThrows rethrows unchecked.
        return new EntryNode(json.getString(KEYS[0]), ConditionSet.fromJson(json, context));
    }

    @SneakyThrows
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], key);
        // Conditions add their fields into the same object, matching the flat layout fromJson
        // reads.
        conditions.toJson(json);
        return json;
    }

    String getKey() {
        return key;
    }

    List<Condition> getConditions() {
        return conditions.get();
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitState(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // Always a leaf, so tree walks stop here.
        return Collections.emptyList();
    }

    // the flag name
    private static final String[] KEYS = {""};
}
