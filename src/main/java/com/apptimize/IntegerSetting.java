/*
 * Adds nothing to Variant; the constructor passes the name, value, flag, conditions and matchers
 * straight to it.
 */
package com.apptimize;

/**
 * A dynamic variable value of type Integer.
 */
public class IntegerSetting extends Variant<Integer> {
    public IntegerSetting(String name, Integer value, boolean flag, ConditionSet conditions, RuleList matchers) {
        super(name, value, flag, conditions, matchers);
    }
}
