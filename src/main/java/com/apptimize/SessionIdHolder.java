/*
 * Writes the held session id into the editor it is given and never reads the current preferences,
 * so the caller must still commit or apply that editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores the session id under the key that Storage.getStoredKey reads.
 */
class SessionIdHolder implements PreferencesUpdate {
    final String sessionId;

    SessionIdHolder(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        editPrefs.putString(Storage.STRINGS[42], this.sessionId);
    }
}
