/*
 * Lets a process step report back to a waiter: each callback counts the shared latch down once,
 * and a failure first clears the shared result flag.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

class CountdownCallback extends ProcessCallback {
    @Override
    public void onSucceeded() {
        subprocessorCountdownLatch.countDown();
    }

    @Override
    public void onFailed() {
        // The flag is set before counting down, so a thread returning from await sees the false.
        result.set(false);
        subprocessorCountdownLatch.countDown();
    }

    CountdownCallback(RequestDispatcher owner, CountDownLatch subprocessorCountdownLatch, AtomicBoolean result) {
        outer = owner;
        this.subprocessorCountdownLatch = subprocessorCountdownLatch;
        this.result = result;
    }

    final RequestDispatcher outer;
    final CountDownLatch subprocessorCountdownLatch;
    final AtomicBoolean result;
}
