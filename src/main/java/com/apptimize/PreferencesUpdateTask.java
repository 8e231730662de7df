/*
 * Runs one PreferencesUpdate against the store's preferences on the current thread, committing it
 * synchronously to disk.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

/**
 * Applies one PreferencesUpdate to the SDK's preferences and commits it.
 */
class PreferencesUpdateTask extends Tally {

    final SettingsStore store;

    final Context appContext;

    final PreferencesUpdate update;

    PreferencesUpdateTask(SettingsStore store, Context appContext, PreferencesUpdate update) {
        this.store = store;
        this.appContext = appContext;
        this.update = update;
    }

    @Override
    public void run() {
        // commit writes to disk on this thread, so disk writes are allowed for the duration and
        // the previous StrictMode policy is kept to restore.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences prefs = this.store.getPreferences(this.appContext);
            SharedPreferences.Editor editor = prefs.edit();
            this.update.apply(prefs, editor);
            // commit, unlike apply, returns only after the write, so the change is on disk when
            // the task ends.
            editor.commit();
        } finally {
            // Restored even if the update throws, so the relaxed policy never leaks to later work
            // on the thread.
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
