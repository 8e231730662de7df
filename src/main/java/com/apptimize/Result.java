package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the view rules at one node of the view tree: the rules whose selector steps
 * matched the path so far. Fully matched rules give the records and actions of the node.
 */
class Result {
    private static final Result EMPTY = new Result(Collections.<MatchRule>emptyList(), null);

    private final List<MatchRule> rules;
    private final Integer version;

    Result(List<MatchRule> rules, Integer version) {
        this.rules = Collections.unmodifiableList(new ArrayList<MatchRule>(rules));
        this.version = version;
    }

    static Result empty() {
        return EMPTY;
    }

    /**
     * Advances every pending rule whose next selector step matches the view, ordering the
     * matches by specificity (the number of properties the step matched).
     */
    Result resolve(PropertyMap viewDescriptor, ValueSource values) {
        Map<MatchRule, Integer> specificities = new HashMap<MatchRule, Integer>();
        List<MatchRule> matched = new ArrayList<MatchRule>();
        for (MatchRule rule : rules) {
            if (rule.isComplete()) {
                continue;
            }
            int specificity = rule.nextStep().countMatches(viewDescriptor, values);
            if (specificity >= 0) {
                MatchRule advanced = rule.advance();
                specificities.put(advanced, specificity);
                matched.add(advanced);
            }
        }
        if (matched.isEmpty()) {
            return EMPTY;
        }
        Collections.sort(matched, new SpecificityComparator(this, specificities));
        return new Result(matched, version);
    }

    boolean isEmpty() {
        return rules.isEmpty();
    }

    List<JsonRecord> getResults() {
        List<JsonRecord> results = new ArrayList<JsonRecord>();
        for (MatchRule rule : rules) {
            if (rule.isComplete()) {
                results.addAll(rule.getRecords());
            }
        }
        return results;
    }

    List<JsonModel> getActions() {
        List<JsonModel> actions = new ArrayList<JsonModel>();
        for (MatchRule rule : rules) {
            if (rule.isComplete()) {
                actions.addAll(rule.getActions());
            }
        }
        return actions;
    }

    Integer getVersion() {
        return version;
    }
}
