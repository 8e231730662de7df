/*
 * Moves each message from the looper thread onto the worker's loop thread, where WorkerMessageTask
 * dispatches it.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the hub's replies in a worker process and hands each one to the worker's loop thread.
 */
class WorkerHandler extends Handler {

    final ProcessWorker worker;

    WorkerHandler(ProcessWorker worker, Looper looper) {
        super(looper);
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        // A copy is queued because the looper recycles msg once this method returns.
        this.worker.post(new WorkerMessageTask(this, Message.obtain(msg)));
    }

    /**
     * Lets the task reach Handler's default handling.
     */
    static void superHandleMessage(WorkerHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
