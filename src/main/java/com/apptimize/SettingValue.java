/*
 * Builds one typed setting from JSON and lets the config walk treat it as a leaf element. fromJson
 * dispatches on the type string, format and formatKey build variable keys and their log form, and
 * accept routes the setting to an ElementVisitor's visitScroll.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A setting of a config element: a typed variable value (Variant) or a hook (ListItemSetting).
 */
public abstract class SettingValue implements Expandable, ConfigElement {
    final ConditionSet conditions;
    final RuleList matchers;

    protected SettingValue(ConditionSet conditions, RuleList matchers) {
        this.conditions = conditions;
        this.matchers = matchers;
    }

    @SneakyThrows
    public static SettingValue fromJson(JSONObject json, HookContext context) {
        // Conditions and matchers are parsed for every type, even a list item or an unknown type
        // that then throws.
        ConditionSet conditions = ConditionSet.fromJson(json, context);
        RuleList matchers = RuleList.fromJson(json, context);
        String type = json.getString(KEYS[0]);
        // A list item needs no name or flag: the value key holds a nested object parsed as an
        // Experiment.
        if (type.equals(TYPES[4])) {
            return new ListItemSetting(Experiment.fromJson(json.getJSONObject(KEYS[2])), conditions, matchers);
        }
        String name = json.getString(KEYS[1]);
        // The flag is optional and defaults to false, but a missing name or value throws
        // JSONException, passed on undeclared by @SneakyThrows.
        boolean flag = json.optBoolean(KEYS[3], false);
        if (type.equals(TYPES[0])) {
            return new BooleanSetting(name, Boolean.valueOf(json.getBoolean(KEYS[2])), flag, conditions, matchers);
        }
        if (type.equals(TYPES[1])) {
            return new StringSetting(name, json.getString(KEYS[2]), flag, conditions, matchers);
        }
        if (type.equals(TYPES[2])) {
            return new IntegerSetting(name, Integer.valueOf(json.getInt(KEYS[2])), flag, conditions, matchers);
        }
        if (type.equals(TYPES[3])) {
            return new DoubleSetting(name, Double.valueOf(json.getDouble(KEYS[2])), flag, conditions, matchers);
        }
        // Any type that matched none of the above ends here with a RuleException whose message is
        // KEYS[4] followed by the type.
        throw new RuleException(KEYS[4] + type);
    }

    /** The key of a dynamic variable: its name, type and nested type. */
    public static String format(String type, String nestedType, String name) {
        // Example: format("list", "int", "ids") gives ids, separator, list, separator, int; with a
        // null nestedType it stops after list.
        StringBuilder key = new StringBuilder(name).append(KEYS[5]).append(type);
        if (nestedType != null) {
            key.append(KEYS[5]).append(nestedType);
        }
        return key.toString();
    }

    /** A key as it appears in log messages. */
    public static String formatKey(String key) {
        return KEYS[6] + key + KEYS[6];
    }

    /** Adds the hooks this setting carries. */
    public void addHooksTo(List<Experiment> hooks) {
    }

    public abstract JSONObject toJson();

    @Override
    public List<Condition> getConditions() {
        return conditions.get();
    }

    @Override
    public List<Condition> getMatchers() {
        return matchers.get();
    }

    @Override
    public boolean accept(ElementVisitor visitor) {
        return visitor.visitScroll(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // Settings have no children, so a StateAssembler walk never goes below one.
        return Collections.emptyList();
    }

    // json keys, then the error message, the key separator and the key quote
    static final String[] KEYS = {"", "", "", "", "", "", ""};
    // the type names: boolean, string, integer, double, list item
    static final String[] TYPES = {"", "", "", "", ""};
}
