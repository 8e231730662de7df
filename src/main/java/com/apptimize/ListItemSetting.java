/*
 * A setting value tied to one Experiment, which it reports as its hook and embeds in its JSON next
 * to its conditions and matchers.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * A setting that carries a hook (an Experiment).
 */
public class ListItemSetting extends SettingValue {
    private final Experiment experiment;

    public ListItemSetting(Experiment experiment, ConditionSet conditions, RuleList matchers) {
        super(conditions, matchers);
        this.experiment = experiment;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    @Override
    public void addHooksTo(List<Experiment> hooks) {
        // Appends, so hooks from many settings can gather in one list; nothing is deduplicated.
        hooks.add(getExperiment());
    }

    @Override
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The type tag and the experiment go in first, then conditions and matchers write their
        // own fields into the same flat object.
        json.put(KEYS[0], TYPES[4]);
        json.put(KEYS[2], experiment.toJson());
        conditions.toJson(json);
        matchers.toJson(json);
        return json;
    }
}
