/*
 * A Variant whose value is a Boolean; it adds nothing to Variant and only passes its arguments on.
 */
package com.apptimize;

/**
 * A feature flag: a dynamic variable value of type Boolean.
 */
public class BooleanSetting extends Variant<Boolean> {
    public BooleanSetting(String name, Boolean value, boolean flag, ConditionSet conditions, RuleList matchers) {
        super(name, value, flag, conditions, matchers);
    }
}
