/*
 * Coalesces schedule requests for one task; the last future is guarded by this object's lock, so
 * concurrent callers see each other's pending run.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs one task once on the scheduler after a delay; a run that is still pending absorbs
 * later requests, so repeated calls coalesce into one run.
 */
class OneShotTask {
    private final ScheduledExecutorService executor;
    private final Runnable task;
    private ScheduledFuture<?> future;

    OneShotTask(ScheduledExecutorService executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    synchronized void schedule(long delayMillis) {
        // A pending run absorbs the call even if the new delay is shorter, so the earlier delay
        // wins; a finished, failed or cancelled run allows a new one.
        if (future != null && !future.isDone()) {
            return;
        }
        // Negative delays are clamped, so schedule(-50) runs as soon as the executor can.
        future = executor.schedule(task, Math.max(0L, delayMillis), TimeUnit.MILLISECONDS);
    }
}
