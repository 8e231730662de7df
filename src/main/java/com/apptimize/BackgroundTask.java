/*
 * Wraps a Tally so that, when it runs on the manager's executor, the current thread's id is first
 * stored in manager.ownerThreadId; the Tally therefore already runs as the recorded owner.
 */
package com.apptimize;

/**
 * Runs a task on the manager's executor thread, which it marks as the owner thread first.
 */
class BackgroundTask implements Runnable {
    final ApptimizeManager manager;
    final Tally callback;

    BackgroundTask(ApptimizeManager manager, Tally callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.manager.ownerThreadId.set(Thread.currentThread().getId());
        this.callback.run();
    }
}
