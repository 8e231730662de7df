/*
 * Stages one string write: apply only puts the key and value on the editor it is handed, so
 * committing the edit is left to whoever calls apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringWriteTask implements PreferencesUpdate {
    final SettingsStore settingsStore;
    final String key;
    final String value;

    StringWriteTask(SettingsStore settingsStore, String key, String value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        editPrefs.putString(this.key, this.value);
    }
}
