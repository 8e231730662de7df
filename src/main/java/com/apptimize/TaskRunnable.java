/*
 * A Runnable that, on whichever thread executes it, tells its RequestDispatcher to drain its
 * queue.
 */
package com.apptimize;

class TaskRunnable implements Runnable {
    final RequestDispatcher dispatcher;

    TaskRunnable(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.drainQueue();
    }
}
