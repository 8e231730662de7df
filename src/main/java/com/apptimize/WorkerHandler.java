package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the hub's replies in a worker process and hands each one to the worker's loop thread.
 */
class WorkerHandler extends Handler {

    final ProcessWorker this$0;

    WorkerHandler(ProcessWorker outer, Looper looper) {
        super(looper);
        this.this$0 = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        this.this$0.post(new WorkerMessageTask(this, Message.obtain(msg)));
    }

    static void superHandleMessage(WorkerHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
