/*
 * Implementations bind a fixed key to live state, and getValue may throw JSONException.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * A value kept in memory and persisted under a key by SettingsStore2.
 */
interface StoredValue<T> {
    String getKey();

    T getValue() throws JSONException;

    void setValue(T value);

    boolean shouldClear();
}
