package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class LongReadTask extends Tally {

    final SettingsStore this$0;

    final AtomicReference val$value;

    final Context val$appContext;

    final String val$key;

    final long val$defValue;

    LongReadTask(SettingsStore outer, AtomicReference value, Context appContext, String key, long defValue) {
        this.this$0 = outer;
        this.val$value = value;
        this.val$appContext = appContext;
        this.val$key = key;
        this.val$defValue = defValue;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try {
            this.val$value.set(Long.valueOf(this.this$0.getPreferences(this.val$appContext).getLong(this.val$key, this.val$defValue)));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
