/*
 * Calls AnalyticsQueue.ensureWorkerThread and then AnalyticsQueue.loadPersistedState for the same
 * queue, in that order.
 */
package com.apptimize;

/**
 * Restores the queue's state from the stored events.
 */
class InitialFlushTask extends Tally {
    final AnalyticsQueue queue;

    InitialFlushTask(AnalyticsQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        AnalyticsQueue.ensureWorkerThread(this.queue);
        AnalyticsQueue.loadPersistedState(this.queue);
    }
}
