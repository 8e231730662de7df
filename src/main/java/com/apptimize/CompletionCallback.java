/*
 * Several of these share one counter; each download decrements it, and whichever brings it to zero
 * reports success to the wrapped callback.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts down one resource download. The last success completes the check; with STRICT the first
 * failure fails it, with LENIENT a failure counts as done.
 */
class CompletionCallback extends ProcessCallback {
    final ReportSubmitter outer;
    private final AtomicInteger counter;
    private final ProcessCallback callback;
    private final ReportMode mode;

    CompletionCallback(ReportSubmitter outer, AtomicInteger counter, ProcessCallback callback, ReportMode mode) {
        this.outer = outer;
        this.counter = counter;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onSucceeded() {
        // Example: with the counter at 3, success is reported only on the third onSucceeded.
        if (counter.decrementAndGet() == 0) {
            callback.onSucceeded();
        }
    }

    @Override
    public void onFailed() {
        if (mode == ReportMode.LENIENT) {
            onSucceeded();
        } else if (counter.getAndSet(-1) > 0) {
            callback.onFailed();
        }
    }
}
