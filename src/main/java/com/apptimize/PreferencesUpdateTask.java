package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

/**
 * Applies one PreferencesUpdate to the SDK's preferences and commits it.
 */
class PreferencesUpdateTask extends Tally {

    final SettingsStore this$0;

    final Context val$appContext;

    final PreferencesUpdate val$update;

    PreferencesUpdateTask(SettingsStore outer, Context appContext, PreferencesUpdate update) {
        this.this$0 = outer;
        this.val$appContext = appContext;
        this.val$update = update;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences prefs = this.this$0.getPreferences(this.val$appContext);
            SharedPreferences.Editor editor = prefs.edit();
            this.val$update.apply(prefs, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
