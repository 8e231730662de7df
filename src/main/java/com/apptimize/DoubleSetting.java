/*
 * Adds no behaviour: it fixes Variant's value type to Double and passes every constructor argument
 * through.
 */
package com.apptimize;

/**
 * A dynamic variable value of type Double.
 */
public class DoubleSetting extends Variant<Double> {
    public DoubleSetting(String name, Double value, boolean flag, ConditionSet conditions, RuleList matchers) {
        super(name, value, flag, conditions, matchers);
    }
}
