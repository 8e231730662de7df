/*
 * Produces this installation's id inside a preferences update: a stored id is reused, otherwise a
 * random UUID is written to the editor. The id reaches the waiting caller through the
 * AtomicReference.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the stored id of this installation, creating and storing a new one when there is none.
 */
class ReferenceCallback implements PreferencesUpdate {
    final AtomicReference<String> result;

    ReferenceCallback(AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences sharedPrefs, SharedPreferences.Editor editPrefs) {
        String id = sharedPrefs.getString(Storage.STRINGS[50], null);
        // A new id is only written to the editor; it is saved when the caller commits, as
        // PreferencesUpdateTask does.
        if (id == null) {
            id = UUID.randomUUID().toString();
            editPrefs.putString(Storage.STRINGS[50], id);
        }
        // Set in both cases, so the reference always holds the id once apply returns.
        this.result.set(id);
    }
}
