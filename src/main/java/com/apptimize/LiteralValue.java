/*
 * Evaluates to the same fixed string under every context and writes that string under KEY.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

// A string literal operand of a condition.
class LiteralValue extends Attribute {
    final String value;

    LiteralValue(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(Context2 context) {
        return value;
    }

    @Override
    @SneakyThrows
    public void writeTo(JSONObject json) {
        // org.json's put removes the key when the value is null, so a null literal writes nothing.
        json.put(KEY, value);
    }

    /**
     * Nothing to reset: the only state is the final string.
     */
    @Override
    public void reset() {
    }

    private static final String KEY = "";
}
