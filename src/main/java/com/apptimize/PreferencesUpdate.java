/*
 * Callers supply one change as an implementation; it reads the current values from prefs and
 * writes through editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * One change to the SDK's preferences, applied under the storage lock.
 */
public interface PreferencesUpdate {
    /**
     * Implementations should not commit; the caller commits the editor after apply returns.
     */
    void apply(SharedPreferences prefs, SharedPreferences.Editor editor);
}
