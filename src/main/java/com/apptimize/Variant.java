/*
 * Holds a name, value and flag, and writes them together with the type name, conditions and
 * matchers into one JSON object.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A typed dynamic-variable (or feature-flag) value of the config.
 */
public abstract class Variant<T> extends SettingValue {
    private final String name;
    private final T value;
    private final boolean flag;

    protected Variant(String name, T value, boolean flag, ConditionSet conditions, RuleList matchers) {
        super(conditions, matchers);
        this.name = name;
        this.value = value;
        this.flag = flag;
    }

    public String getKey() {
        return name;
    }

    public T getValue() {
        return value;
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], typeName());
        json.put(KEYS[1], name);
        json.put(KEYS[2], value);
        json.put(KEYS[3], flag);
        conditions.toJson(json);
        matchers.toJson(json);
        return json;
    }

    // The type name SettingValue.fromJson reads back.
    private String typeName() {
        // Checked in order; any value that is not a Boolean, String or Integer, such as a Double,
        // a Long or null, gets the last type name.
        if (value instanceof Boolean) {
            return TYPES[0];
        }
        if (value instanceof String) {
            return TYPES[1];
        }
        if (value instanceof Integer) {
            return TYPES[2];
        }
        return TYPES[3];
    }
}
