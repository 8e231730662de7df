/*
 * Parses one hook entry from config JSON into its conditions, matchers and nested experiment, and
 * writes it back in the same layout. It acts as a leaf that dispatches to the visitor's
 * visitLayout.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * An extra hook of the config, applied when any of its matchers holds, or when all of its
 * conditions hold outside the audience.
 */
class Element implements Expandable, ConfigElement {
    private final ConditionSet conditions;
    private final RuleList matchers;
    private final Experiment experiment;

    private Element(ConditionSet conditions, RuleList matchers, Experiment experiment) {
        this.conditions = conditions;
        this.matchers = matchers;
        this.experiment = experiment;
    }

    @SneakyThrows
    static Element fromJson(JSONObject json, HookContext context) {
        // The experiment object is required: getJSONObject throws JSONException when it is
        // missing, and SneakyThrows lets that escape undeclared. Conditions and matchers are read
        // from the same top-level object.
        return new Element(ConditionSet.fromJson(json, context), RuleList.fromJson(json, context),
                Experiment.fromJson(json.getJSONObject(KEYS[0])));
    }

    @SneakyThrows
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Conditions and matchers write their fields straight into this object, the flat layout
        // that fromJson reads back.
        json.put(KEYS[0], experiment.toJson());
        conditions.toJson(json);
        matchers.toJson(json);
        return json;
    }

    Experiment getExperiment() {
        return experiment;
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
        return visitor.visitLayout(this);
    }

    @Override
    public List<ConfigElement> getChildren() {
        // Always a leaf, so tree walks stop here.
        return Collections.emptyList();
    }

    // the hook
    private static final String[] KEYS = {""};
}
