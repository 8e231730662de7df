package com.apptimize;

import java.util.concurrent.CountDownLatch;

class d9 extends a3 {

    final au this$0;

    final CountDownLatch val$threadConditionLatch;

    d9(au outer, CountDownLatch threadConditionLatch) {
        this.this$0 = outer;
        this.val$threadConditionLatch = threadConditionLatch;
    }

    @Override
    public void run() {
        this.this$0.q = Thread.currentThread();
        this.this$0.o = this.this$0.q.getId();
        this.val$threadConditionLatch.countDown();
        this.this$0.c();
    }
}
