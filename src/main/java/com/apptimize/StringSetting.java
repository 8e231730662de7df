/*
 * A variable whose value is text; storage and JSON output come entirely from Variant.
 */
package com.apptimize;

/**
 * A dynamic variable value of type String.
 */
public class StringSetting extends Variant<String> {
    public StringSetting(String name, String value, boolean flag, ConditionSet conditions, RuleList matchers) {
        super(name, value, flag, conditions, matchers);
    }
}
