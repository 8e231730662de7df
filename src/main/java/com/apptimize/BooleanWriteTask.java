/*
 * A PreferencesUpdate that puts one boolean into the editor it is given; saving the edit is left
 * to whoever supplied the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanWriteTask implements PreferencesUpdate {
    final SettingsStore settingsStore;
    final String key;
    final boolean value;

    BooleanWriteTask(SettingsStore settingsStore, String key, boolean value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        editPrefs.putBoolean(this.key, this.value);
    }
}
