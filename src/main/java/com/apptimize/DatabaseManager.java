/*
 * Lazily opens the event database for one environment. The first getStore call builds an
 * EventDatabaseHelper from the stored context, environment and executor, and later calls return
 * that same helper.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

// The event database of one Environment; the helper is created on first use.
class DatabaseManager implements Environment2 {
    private final Context context;
    private final Environment environment;
    private final ThreadPoolExecutor executor;
    private EventDatabaseHelper helper;

    DatabaseManager(Context context, Environment environment, ThreadPoolExecutor executor) {
        this.context = context;
        this.environment = environment;
        this.executor = executor;
    }

    @Override
    public synchronized StoreProvider getStore() {
        if (helper == null) {
            helper = new EventDatabaseHelper(context, environment, executor);
        }
        return helper;
    }
}
