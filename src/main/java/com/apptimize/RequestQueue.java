package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs tasks on the thread that owns its looper (the thread tracking must start on).
 */
class RequestQueue {
    private final Handler handler;

    RequestQueue(Looper looper) {
        this.handler = new Handler(looper);
    }

    void enqueue(Tally task) {
        handler.post(task);
    }

    // Runs the task on the queue's thread and returns once it has run.
    void runNow(final Tally task) {
        if (Looper.myLooper() == handler.getLooper()) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
