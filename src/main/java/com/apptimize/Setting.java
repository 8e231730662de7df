/*
 * Subclasses implement parse, whose JSONException callers must catch or pass on.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * The codec of one kind of stored value: turns the stored text back into the value.
 */
abstract class Setting<T> {
    abstract T parse(String raw) throws JSONException;
}
