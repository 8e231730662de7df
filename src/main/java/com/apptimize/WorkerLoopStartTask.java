package com.apptimize;

import java.util.concurrent.CountDownLatch;

class WorkerLoopStartTask extends Tally {

    final Worker this$0;

    final CountDownLatch val$threadConditionLatch;

    WorkerLoopStartTask(Worker outer, CountDownLatch threadConditionLatch) {
        this.this$0 = outer;
        this.val$threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        this.this$0.loopThread = Thread.currentThread();
        this.this$0.loopThreadId = this.this$0.loopThread.getId();
        this.val$threadConditionLatch.countDown();
        this.this$0.runLoop();
    }
}
