/*
 * Runs the queue's worker-thread check first, then requests an upload and blocks on the latch for
 * at most 30 seconds. It returns whether or not the latch reached zero.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Uploads the queued events now and waits, bounded, until the upload released the latch.
 */
class FlushRunnable extends Tally {
    final AnalyticsQueue queue;
    final CountDownLatch latch;

    FlushRunnable(AnalyticsQueue queue, CountDownLatch latch) {
        this.queue = queue;
        this.latch = latch;
    }

    @Override
    public void run() {
        AnalyticsQueue.ensureWorkerThread(this.queue);
        this.queue.core.uploader.requestUpload();
        try {
            this.latch.await(30L, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt status so that code higher up on this thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
        } finally {
            // Clears the queue's flush latch only if it is still this one, so a latch installed by
            // a newer flush stays in place.
            AnalyticsQueue.flushLatchOf(this.queue).compareAndSet(this.latch, null);
        }
    }
}
