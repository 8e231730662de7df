/*
 * Bound to the given handler's looper. Each message it receives is copied and posted to the hub
 * executor's main thread as an IncomingMessageTask.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the hub's messages on the messaging thread and handles them on the manager's thread.
 */
class IncomingHandler extends Handler {
    final MessageHub hub;

    IncomingHandler(MessageHub hub, Handler handler) {
        super(handler.getLooper());
        this.hub = hub;
    }

    @Override
    public void handleMessage(Message msg) {
        // The copy is needed because the looper recycles the original once handleMessage returns,
        // which is before the task runs.
        hub.executor.runOnMainThread(new IncomingMessageTask(this, Message.obtain(msg)));
    }

    /**
     * A static bridge that lets IncomingMessageTask reach Handler's own handleMessage, which this
     * override otherwise hides.
     */
    static void superHandleMessage(IncomingHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
