/*
 * An immutable cursor over a rule's selector steps: advance returns a new rule one step further
 * and leaves this one unchanged, so the same rule can be tried against several views. Every
 * advanced copy shares the same step, record and action lists.
 */
package com.apptimize;

import java.util.List;

/**
 * A view rule: a path of selector steps (one PropertyMap per view level), how far along the path
 * the current view is, and the records and actions the rule gives once all steps have matched.
 */
final class MatchRule {
    private final List<PropertyMap> steps;
    private final int position;
    private final List<JsonRecord> records;
    private final List<JsonModel> actions;

    MatchRule(List<PropertyMap> steps, List<JsonRecord> records, List<JsonModel> actions) {
        this(steps, 0, records, actions);
    }

    private MatchRule(List<PropertyMap> steps, int position, List<JsonRecord> records, List<JsonModel> actions) {
        this.steps = steps;
        this.position = position;
        this.records = records;
        this.actions = actions;
    }

    boolean isComplete() {
        // With no steps a rule is complete from the start; e.g. with two steps it is complete
        // after two advances, at position 2.
        return position >= steps.size();
    }

    PropertyMap nextStep() {
        // Call only while not complete; past the end the list throws IndexOutOfBoundsException.
        return steps.get(position);
    }

    MatchRule advance() {
        return new MatchRule(steps, position + 1, records, actions);
    }

    List<JsonRecord> getRecords() {
        return records;
    }

    List<JsonModel> getActions() {
        return actions;
    }
}
