/*
 * Parses a winner group from JSON with fromJson and writes it back with toJson. As a ConfigElement
 * it is visited through visitTouch and exposes its SettingValue list as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A winner group of the config: the values chosen for an experiment key. When one of them is
 * selected, the experiment of that key counts as decided (its winner was selected).
 */
class FilterNode extends Hook implements ConfigElement {
    private final String key;
    private final List<SettingValue> values;

    private FilterNode(String key, List<SettingValue> values) {
        this.key = key;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // reach this node.
        this.values = Collections.unmodifiableList(new ArrayList<SettingValue>(values));
    }

    @SneakyThrows
    static FilterNode fromJson(JSONObject json, HookContext context) {
        List<SettingValue> values = new ArrayList<SettingValue>();
        // A missing values array yields an empty list rather than an error, while a missing key
        // makes getString throw; SneakyThrows rethrows that exception unchecked.
        JSONArray array = json.optJSONArray(KEYS[1]);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(SettingValue.fromJson(array.getJSONObject(i), context));
            }
        }
        return new FilterNode(json.getString(KEYS[0]), values);
    }

    @SneakyThrows
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], key);
        // The array is written even when empty, so a node parsed without values comes back out
        // with an empty array.
        JSONArray array = new JSONArray();
        for (SettingValue value : values) {
            array.put(value.toJson());
        }
        json.put(KEYS[1], array);
        return json;
    }

    // A winner group is not a variant: it has no variant id.
    @Override
    public Long getId() {
        return null;
    }

    String getKey() {
        return key;
    }

    List<SettingValue> getValues() {
        return values;
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitTouch(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // A new read-only view is made on each call; it widens the element type to ConfigElement
        // without copying the elements.
        return Collections.<ConfigElement>unmodifiableList(values);
    }

    // the experiment key, the values
    private static final String[] KEYS = {"", ""};
}
