/*
 * Preferences update that stores one Date under a fixed key.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

class PreferenceDateWriter implements PreferencesUpdate {
    final Date value;
    final String key;
    final SettingsStore settingsStore;

    PreferenceDateWriter(SettingsStore settingsStore, String key, Date value) {

        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        // Stored as epoch milliseconds, so readers must use getLong; a null value throws here, and
        // the editor is not committed by this method.
        editPrefs.putLong(this.key, value.getTime());
    }
}
