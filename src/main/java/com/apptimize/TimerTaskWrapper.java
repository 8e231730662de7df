package com.apptimize;

/**
 * Runs a timer's task, first recording the start time of the run on the timer.
 */
class TimerTaskWrapper extends Tally {
    final ScheduledTimer this$0;

    final TimerSettings clock;

    final Tally task;

    TimerTaskWrapper(ScheduledTimer timer, TimerSettings clock, Tally task) {
        this.this$0 = timer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (this.this$0) {
            this.this$0.startTime = this.clock.now();
        }
        this.task.run();
    }
}
