/*
 * A task that reads one long preference into an AtomicReference, so a caller on another thread can
 * pick the value up after the task has run.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class LongReadTask extends Tally {

    final SettingsStore store;

    final AtomicReference value;

    final Context appContext;

    final String key;

    final long defValue;

    LongReadTask(SettingsStore store, AtomicReference value, Context appContext, String key, long defValue) {
        this.store = store;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed under StrictMode only for this read; the finally restores the
        // previous policy even if the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            // defValue is stored when the key is absent; the long is boxed into the reference.
            this.value.set(this.store.getPreferences(this.appContext).getLong(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
