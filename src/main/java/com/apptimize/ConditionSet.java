/*
 * Holds an immutable list of Condition objects, read from a JSON array by fromJson and written
 * back by toJson under the same key; DEFAULT is the shared empty set.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The targeting conditions of a config element: all of them must hold.
 */
public class ConditionSet {

    private final List<Condition> conditions;
    public static final ConditionSet DEFAULT = new ConditionSet(Collections.<Condition>emptyList());

    public ConditionSet(List<Condition> conditions) {
        // Copies the list, so later changes to the caller's list do not reach this set; a null
        // list throws NullPointerException.
        this.conditions = Collections.unmodifiableList(new ArrayList<Condition>(conditions));
    }

    /**
     * SneakyThrows lets a JSONException from a non-object element or from Condition.parse escape
     * without being declared.
     */
    @SneakyThrows
    static ConditionSet fromJson(JSONObject json, HookContext context) {
        List<Condition> conditions = new ArrayList<Condition>();
        // A missing value, or one that is not an array, gives an empty set.
        JSONArray conditionsJson = json.optJSONArray(KEYS[0]);
        if (conditionsJson != null) {
            for (int index = 0; index < conditionsJson.length(); index++) {
                conditions.add(Condition.parse(conditionsJson.getJSONObject(index), context));
            }
        }
        return new ConditionSet(conditions);
    }

    @SneakyThrows
    void toJson(JSONObject json) {
        // An empty set writes no key, so it reads back the same as a missing array.
        if (!conditions.isEmpty()) {
            JSONArray conditionsJson = new JSONArray();
            for (Condition condition : conditions) {
                conditionsJson.put(condition.toJson());
            }
            json.put(KEYS[0], conditionsJson);
        }
    }

    List<Condition> get() {
        return conditions;
    }

    private static final String[] KEYS = {""};
}
