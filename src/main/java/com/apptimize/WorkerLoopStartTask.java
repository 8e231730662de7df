/*
 * The first task of a new loop thread: it records the thread on the worker, then runs the loop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class WorkerLoopStartTask extends Tally {

    final Worker worker;

    final CountDownLatch threadConditionLatch;

    WorkerLoopStartTask(Worker worker, CountDownLatch threadConditionLatch) {
        this.worker = worker;
        this.threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        this.worker.loopThread = Thread.currentThread();
        this.worker.loopThreadId = this.worker.loopThread.getId();
        // The fields are set before countDown, so startLoop sees them once its wait ends.
        this.threadConditionLatch.countDown();
        this.worker.runLoop();
    }
}
