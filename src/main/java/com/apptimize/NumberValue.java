/*
 * Turns a stored text into a number each time the condition is evaluated; the context is ignored
 * and nothing is cached, so reset has nothing to clear.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

// A numeric literal operand of a condition; null when the text is not a number.
class NumberValue extends Attribute {
    final String value;

    NumberValue(String value) {
        this.value = value;
    }

    @Override
    public Object evaluate(Context2 context) {
        // Any text Double.valueOf accepts gives its value, for example "2.5" gives 2.5, while text
        // such as "abc" gives null rather than an exception.
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    @SneakyThrows
    public void writeTo(JSONObject json) {
        json.put(KEY, value);
    }

    @Override
    public void reset() {
    }

    private static final String KEY = "";
}
