/*
 * fromJson builds a variant from one JSON object, and toJson writes an equivalent object back. The
 * conditions and matchers are read from, and merged into, that same flat object rather than a
 * nested one. In the config tree the variant is visited through visitText and presents its
 * SettingValue list as its children. All state is fixed at construction.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A variant leaf of the config tree: its id, the key and id of its experiment, its conditions
 * and the setting values it applies.
 */
class Item extends Hook implements Expandable, ConfigElement {
    private static final String[] KEYS = {"", "", "", "", "", "", "", "", ""};

    private final ConditionSet conditions;
    private final RuleList matchers;
    private final long id;
    private final Long experimentId;
    private final String key;
    private final String experimentName;
    private final String name;
    private final List<SettingValue> values;
    private final List<ConfigElement> valuesView;
    private final JSONObject metadata;
    private final int cycle;
    private final int phase;

    Item(ConditionSet conditions, RuleList matchers, long id, Long experimentId, String key, String experimentName,
         String name, List<SettingValue> values, JSONObject metadata, int cycle, int phase) {
        this.conditions = conditions;
        this.matchers = matchers;
        this.id = id;
        this.experimentId = experimentId;
        this.key = key;
        this.experimentName = experimentName;
        this.name = name;
        // Both lists are unmodifiable copies of the same input. valuesView only retypes the
        // elements as ConfigElement for getChildren, which compiles because each SettingValue is a
        // ConfigElement.
        this.values = Collections.unmodifiableList(new ArrayList<SettingValue>(values));
        this.valuesView = Collections.unmodifiableList(new ArrayList<ConfigElement>(values));
        this.metadata = metadata;
        this.cycle = cycle;
        this.phase = phase;
    }

    @SneakyThrows
    static Item fromJson(JSONObject json, HookContext context) {
        List<SettingValue> values = new ArrayList<SettingValue>();
        // A missing values array gives an empty list. The variant id and key are required, so if
        // either is absent, getLong or getString throws, and SneakyThrows rethrows that exception
        // unchecked.
        JSONArray array = json.optJSONArray(KEYS[7]);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(SettingValue.fromJson(array.getJSONObject(i), context));
            }
        }
        // Reading the experiment id only when has() finds it keeps an absent id null rather than
        // turning it into a number.
        Long experimentId = json.has(KEYS[1]) ? Long.valueOf(json.getLong(KEYS[1])) : null;
        // When absent, cycle and phase default to 1, and the two names and the metadata default to
        // null.
        return new Item(ConditionSet.fromJson(json, context), RuleList.fromJson(json, context),
                json.getLong(KEYS[0]), experimentId, json.getString(KEYS[2]), json.optString(KEYS[3], null),
                json.optString(KEYS[4], null), values, json.optJSONObject(KEYS[8]),
                json.optInt(KEYS[5], 1), json.optInt(KEYS[6], 1));
    }

    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], id);
        // Optional fields are written only when non-null, so a round trip keeps them absent: an
        // object without an experiment id parses to null and is written back without one.
        if (experimentId != null) {
            json.put(KEYS[1], experimentId.longValue());
        }
        json.put(KEYS[2], key);
        if (experimentName != null) {
            json.put(KEYS[3], experimentName);
        }
        if (name != null) {
            json.put(KEYS[4], name);
        }
        // Cycle and phase are always written, so a parsed default of 1 comes back out as an
        // explicit 1.
        json.put(KEYS[5], cycle);
        json.put(KEYS[6], phase);
        JSONArray array = new JSONArray();
        for (SettingValue value : values) {
            array.put(value.toJson());
        }
        json.put(KEYS[7], array);
        if (metadata != null) {
            json.put(KEYS[8], metadata);
        }
        conditions.toJson(json);
        matchers.toJson(json);
        return json;
    }

    public Long getId() {
        // Auto-boxed from the primitive id, so unlike FilterNode this never returns null.
        return id;
    }

    public Long getExperimentId() {
        return experimentId;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getCycle() {
        return cycle;
    }

    public int getPhase() {
        return phase;
    }

    public List<SettingValue> getValues() {
        return values;
    }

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
        return visitor.visitText(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        return valuesView;
    }
}
