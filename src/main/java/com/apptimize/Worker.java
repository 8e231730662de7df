/*
 * Declares the lifecycle steps that subclasses implement and provides an optional single loop
 * thread. startLoop creates the thread, post feeds it through an unbounded FIFO queue, and
 * quitLoop queues a stop task so that earlier tasks still run first. WorkerLoopStartTask records
 * the thread and releases the caller that started it, and ownsThread compares thread ids against
 * it.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The per-process state machine behind ApptimizeManager. A worker may own a private loop thread
 * that runs the tasks posted to it; ApptimizeManager runs tasks inline on that thread.
 */
abstract class Worker {
    private static final String TAG = Worker.class.getSimpleName();


    Thread loopThread;
    long loopThreadId;
    WorkerListener listener;

    private final LinkedBlockingQueue<Runnable> loopQueue = new LinkedBlockingQueue<Runnable>();
    private volatile boolean loopStopped = false;

    abstract void initialize();

    abstract void onHandlerRegistered();

    abstract void recordEvent(String provider, String method, Supplier<Long> checksum, Object[] args);

    abstract void recordEventInternal(String provider, String method, Supplier<Long> checksum, Object[] args);

    void setListener(WorkerListener listener) {
        this.listener = listener;
    }

    abstract void pause();

    abstract void resume();

    abstract int getState();

    abstract void start();

    boolean ownsThread(long threadId) {
        return loopThread != null && loopThreadId == threadId;
    }

    /** Starts the loop thread once and waits until it runs. */
    synchronized void startLoop() {
        // The lock is held while waiting, so a second caller blocks until the first thread has set
        // loopThread and then returns here. loopThread is never cleared, so a worker starts at
        // most one loop thread.
        if (loopThread != null) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(new WorkerLoopStartTask(this, latch), getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        boolean interrupted = false;
        // An interrupt does not end the wait, because returning early would let callers see
        // loopThread unset; the interrupt flag is restored afterwards.
        while (latch.getCount() > 0) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs a task on the loop thread. */
    void post(Runnable task) {
        loopQueue.add(task);
    }

    /** Ends the loop after the tasks already posted. */
    void quitLoop() {
        post(new WorkerLoopStopTask(this));
    }

    /** Body of the loop thread. */
    void runLoop() {
        while (!loopStopped) {
            Runnable task;
            try {
                // An interruption while waiting ends the loop, and tasks still in the queue are
                // not run.
                task = loopQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                ApptimizeLogger.errorWithThrowable(TAG, String.valueOf(e.getMessage()), e);
            }
        }
    }

    void stopLoop() {
        loopStopped = true;
    }
}
