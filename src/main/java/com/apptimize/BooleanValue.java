/*
 * Evaluates to a Boolean parsed from its stored text and writes that text back unparsed.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

// A boolean literal operand of a condition.
class BooleanValue extends Attribute {
    final String value;

    BooleanValue(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(Context2 context) {
        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or a null value
        // gives false.
        return Boolean.valueOf(value);
    }

    @Override
    @SneakyThrows
    public void writeTo(JSONObject json) {
        json.put(KEY, value);
    }

    /**
     * There is no per-evaluation state to clear.
     */
    @Override
    public void reset() {
    }

    private static final String KEY = "";
}
