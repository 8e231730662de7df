/*
 * A preferences update that puts one long under its key into the editor it is given; committing
 * the editor is left to whoever calls apply.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongWriteTask implements PreferencesUpdate {
    final SettingsStore settingsStore;
    final String key;
    final long value;

    LongWriteTask(SettingsStore settingsStore, String key, long value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        editPrefs.putLong(this.key, this.value);
    }
}
