/*
 * Runs a Tally task repeatedly on a ScheduledExecutorService, with a fixed delay of periodMillis
 * between runs, measuring time since startTime with a TimerSettings clock. The timer begins idle:
 * start or resume arm it, setPeriod and reset re-arm it, and cancel stops it for good, because
 * every public mutator returns early once cancelled. The restarting flag links reset to the next
 * schedule call, which then fires at once unless TimerFlags.legacyScheduling is set.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTimer {
    private final ScheduledExecutorService executor;
    private final Tally task;
    private final TimerSettings clock;
    private ScheduledFuture<?> future;
    long startTime;
    private long periodMillis;
    private boolean idle;
    private boolean cancelled;
    private boolean restarting;

    ScheduledTimer(ScheduledExecutorService executor, Tally task, Long initialDelay, TimerSettings clock) {
        this.idle = true;
        this.clock = clock;
        this.task = new TimerTaskWrapper(this, clock, task);
        this.executor = executor;
        this.startTime = ((initialDelay != null) ? clock.fromTimestamp(initialDelay) : clock.now());
    }

    /**
     * With no explicit delay, the wait is what remains of the current period, clamped to
     * 0..periodMillis. For period 1000, elapsed 300 gives 700, and elapsed 1500 gives -500 and so
     * 0.
     */
    public synchronized long computeDelay(Long initialDelay) {
        if (initialDelay == null) {
            initialDelay = this.periodMillis - this.elapsed();
        }
        if (initialDelay < 0L) {
            initialDelay = 0L;
        }
        if (initialDelay > this.periodMillis) {
            initialDelay = this.periodMillis;
        }
        return initialDelay;
    }

    public synchronized long elapsed() {
        return this.clock.now() - this.startTime;
    }

    public synchronized boolean isActive() {
        return !this.idle && !this.cancelled;
    }

    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelFuture();
        this.cancelled = true;
    }

    public synchronized void start() {
        if (this.cancelled || !this.idle) {
            return;
        }
        this.cancelFuture();
        this.schedule(null);
        this.idle = false;
    }

    public synchronized void resume() {
        if (this.cancelled || !this.idle) {
            return;
        }
        this.idle = false;
        // reset now sees idle as false, so it re-arms at once with restarting set, and the first
        // run starts with no delay.
        this.reset();
    }

    public synchronized void reset() {
        if (this.cancelled) {
            return;
        }
        this.restarting = true;
        // While idle the flag is only recorded, so the next arming schedules its first run
        // immediately.
        if (this.idle) {
            return;
        }
        this.cancelFuture();
        this.schedule(null);
    }

    public synchronized void setPeriod(long periodMillis, boolean restart) {
        if (this.cancelled) {
            return;
        }
        int periodChanged = (this.periodMillis != periodMillis) ? 1 : 0;
        this.periodMillis = periodMillis;
        if (this.idle) {
            return;
        }
        if (restart) {
            this.reset();
            // reset has already rescheduled, so outside legacy scheduling nothing more is done; in
            // legacy mode the period check below may reschedule again.
            if (!TimerFlags.legacyScheduling) {
                return;
            }
        }
        if (periodChanged != 0 || this.future == null) {
            this.cancelFuture();
            this.schedule(null);
        }
    }

    private void cancelFuture() {
        if (this.future != null) {
            // Passing false lets a run already in progress finish and drops only later runs.
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void schedule(Long initialDelay) {
        long targetDelay;
        if (this.restarting) {
            targetDelay = 0L;
            this.restarting = false;
            if (TimerFlags.legacyScheduling) {
                targetDelay = this.computeDelay(initialDelay);
            }
        } else {
            targetDelay = this.computeDelay(initialDelay);
        }
        // scheduleWithFixedDelay rejects a delay of zero or less, so a positive period must be set
        // through setPeriod before the timer is armed.
        this.future = this.executor.scheduleWithFixedDelay(this.task, targetDelay, this.periodMillis, TimeUnit.MILLISECONDS);
    }
}
