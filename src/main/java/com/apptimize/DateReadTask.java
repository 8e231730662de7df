package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class DateReadTask extends Tally {

    final SettingsStore this$0;

    final Context val$appContext;

    final String val$key;

    final AtomicReference val$value;

    final Date val$defValue;

    DateReadTask(SettingsStore outer, Context appContext, String key, AtomicReference value, Date defValue) {
        this.this$0 = outer;
        this.val$appContext = appContext;
        this.val$key = key;
        this.val$value = value;
        this.val$defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            long millis = this.this$0.getPreferences(this.val$appContext).getLong(this.val$key, 0L);
            if (millis != 0L) {
                this.val$value.set(new Date(millis));
                if (Apptimize.e == 0) {
                    return;
                }
            }
            this.val$value.set(this.val$defValue);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
