/*
 * Queued by quitLoop; it ends the worker's loop after the current task.
 */
package com.apptimize;

class WorkerLoopStopTask extends Tally {

    final Worker worker;

    WorkerLoopStopTask(Worker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        this.worker.stopLoop();
    }
}
