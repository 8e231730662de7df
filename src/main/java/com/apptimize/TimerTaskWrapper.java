/*
 * Stamps the timer's startTime from the clock under the timer's lock, then runs the wrapped task.
 */
package com.apptimize;

/**
 * Runs a timer's task, first recording the start time of the run on the timer.
 */
class TimerTaskWrapper extends Tally {
    final ScheduledTimer timer;

    final TimerSettings clock;

    final Tally task;

    TimerTaskWrapper(ScheduledTimer timer, TimerSettings clock, Tally task) {
        this.timer = timer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (this.timer) {
            this.timer.startTime = this.clock.now();
        }
        // Runs outside the lock, so a long task does not block other code that synchronizes on the
        // timer.
        this.task.run();
    }
}
