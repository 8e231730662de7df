/*
 * A PreferencesUpdate that clears the given editor; on a SharedPreferences.Editor, clear takes
 * effect before any puts in the same edit, whatever the call order.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearTask implements PreferencesUpdate {
    final SettingsStore settingsStore;

    ClearTask(SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        editPrefs.clear();
    }
}
