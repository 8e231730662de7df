/*
 * Names the HandlerThread after this class. looper() returns its Looper, blocking until the Looper
 * is ready, or returns null if the thread was never started.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The looper thread behind the analytics queue's worker handler.
 */
class WorkerThread extends HandlerThread {
    final AnalyticsQueue queue;

    WorkerThread(AnalyticsQueue queue) {
        super(WorkerThread.class.getSimpleName());
        this.queue = queue;
    }

    Looper looper() {
        return getLooper();
    }
}
