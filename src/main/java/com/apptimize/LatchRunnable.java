/*
 * When run, counts its latch down by one, so a thread blocked in await on that latch is released
 * once the count reaches zero.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * Counts the latch down once the worker thread runs it.
 */
class LatchRunnable extends Tally {
    final AnalyticsQueue queue;
    final CountDownLatch latch;

    LatchRunnable(AnalyticsQueue queue, CountDownLatch latch) {
        this.queue = queue;
        this.latch = latch;
    }

    @Override
    public void run() {
        this.latch.countDown();
    }
}
