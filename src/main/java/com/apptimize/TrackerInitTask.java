/*
 * Builds the tracker on the queue's thread and hands it back through the reference, which stays
 * null until this task has run.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates the {@link LifecycleTracker} on the queue's thread.
 */
class TrackerInitTask extends Tally {
    final Context applicationContext;
    final Context context;
    final RequestQueue requestQueue;
    final AtomicReference<LifecycleTracker> reference;

    TrackerInitTask(Context applicationContext, Context context, RequestQueue requestQueue,
                    AtomicReference<LifecycleTracker> reference) {
        this.applicationContext = applicationContext;
        this.context = context;
        this.requestQueue = requestQueue;
        this.reference = reference;
    }

    @Override
    public void run() {
        // The application context must be an Application or the cast throws ClassCastException;
        // the second context only supplies its class loader.
        reference.set(new LifecycleTracker((Application) applicationContext, context.getClassLoader(), requestQueue));
    }
}
