/*
 * Handles one copied message on the main thread, choosing a hub method by the message's what code:
 * 2 enqueue, 1 register, 3 flagged enqueue, 4 sync request, 5 release, 6 finish broadcast. Any
 * other code goes to Handler's default handling.
 */
package com.apptimize;

import android.os.Message;

class IncomingMessageTask extends Tally {

    final IncomingHandler handler;

    final Message msg;

    IncomingMessageTask(IncomingHandler handler, Message message) {
        this.handler = handler;
        this.msg = message;
    }

    @Override
    public void run() {
        // Read once, so every case within a single run sees the same value. With it clear, what=3
        // runs only enqueueFlagged; with it set, the cases for 4, 5 and 6 and then the default
        // also run.
        boolean fallThrough = MessageFlags.fallThrough;
        // Each handler runs in turn only while the flag is set.
        switch (this.msg.what) {
            case 2:
                this.handler.hub.enqueue(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.handler.hub.onRegister(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.handler.hub.enqueueFlagged(this.msg, true);
                if (!fallThrough) {
                    return;
                }
            case 4:
                this.handler.hub.onSyncRequest(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 5:
                this.handler.hub.onRelease(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.handler.hub.broadcastFinish();
                if (!fallThrough) {
                    return;
                }
            default:
                IncomingHandler.superHandleMessage(this.handler, this.msg);
        }
    }
}
