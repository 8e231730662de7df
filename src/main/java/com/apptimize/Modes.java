/*
 * Wraps a class token for a binding's value type, with shared instances for Number and Boolean.
 * toJson writes a name, a value and the simple class name as three fields, and toString gives that
 * simple name, e.g. Number.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON-side ("source") type of a view binding: it type-checks the values written to a view
 * and describes an attribute read from one.
 */
class Modes<S> {
    static final Modes<Number> DEFAULT = new Modes<Number>(Number.class);
    static final Modes<Boolean> STANDARD = new Modes<Boolean>(Boolean.class);

    private static final String[] KEYS = {"", "", ""};

    private final Class<? extends S> sourceClass;

    Modes(Class<? extends S> sourceClass) {
        this.sourceClass = sourceClass;
    }

    Class<? extends S> getSourceClass() {
        return sourceClass;
    }

    JSONObject toJson(String name, S value) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], name);
        // org.json's put drops the key when the value is null, so a null value leaves only the
        // name and the type.
        json.put(KEYS[1], value);
        json.put(KEYS[2], sourceClass.getSimpleName());
        return json;
    }

    @Override
    public String toString() {
        return sourceClass.getSimpleName();
    }
}
