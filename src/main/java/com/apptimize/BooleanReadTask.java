package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanReadTask extends Tally {

    final SettingsStore this$0;

    final AtomicReference val$value;

    final Context val$appContext;

    final String val$key;

    final boolean val$defValue;

    BooleanReadTask(SettingsStore outer, AtomicReference value, Context appContext, String key, boolean defValue) {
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
            this.val$value.set(Boolean.valueOf(this.this$0.getPreferences(this.val$appContext).getBoolean(this.val$key, this.val$defValue)));
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
}
