/*
 * Reads one string preference from the SettingsStore's preferences for the given context and puts
 * it, or defValue when the key is absent, into a shared reference that the code which posted this
 * task reads afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringReadTask extends Tally {

    final SettingsStore store;

    final AtomicReference value;

    final Context appContext;

    final String key;

    final String defValue;

    StringReadTask(SettingsStore store, AtomicReference value, Context appContext, String key, String defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Permits disk reads and writes for this thread during the lookup; the finally block
        // restores the earlier policy even if the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            this.value.set(this.store.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
