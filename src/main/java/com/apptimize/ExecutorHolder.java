/*
 * Holds two process-wide executors created when the class loads. One is a cached pool for general
 * work; the other is a single-thread scheduler, so scheduled tasks run one at a time.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The shared background executors.
 */
final class ExecutorHolder {
    static final ExecutorService executor = Executors.newCachedThreadPool();
    /** Runs delayed and periodic SDK tasks. */
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private ExecutorHolder() {
    }
}
