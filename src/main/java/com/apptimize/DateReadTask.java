/*
 * Reads a date setting stored as epoch milliseconds into a shared reference, and uses the default
 * when nothing is stored.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class DateReadTask extends Tally {

    final SettingsStore store;

    final Context appContext;

    final String key;

    final AtomicReference value;

    final Date defValue;

    DateReadTask(SettingsStore store, Context appContext, String key, AtomicReference value, Date defValue) {
        this.store = store;
        this.appContext = appContext;
        this.key = key;
        this.value = value;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Reading preferences may touch disk, so the thread policy is relaxed for the read and
        // restored in finally, even if the read throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            long millis = this.store.getPreferences(this.appContext).getLong(this.key, 0L);
            // Zero is also the fallback passed to getLong, so it is treated as absent; a stored
            // date of exactly the epoch is read as missing.
            if (millis != 0L) {
                this.value.set(new Date(millis));
                if (Apptimize.flowMode == 0) {
                    return;
                }
            }
            this.value.set(this.defValue);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
