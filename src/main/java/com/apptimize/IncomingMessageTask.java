package com.apptimize;

import android.os.Message;

class IncomingMessageTask extends Tally {

    final IncomingHandler this$1;

    final Message val$msg;

    IncomingMessageTask(IncomingHandler outer, Message message) {
        this.this$1 = outer;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean fallThrough = gw.n;
        // Each handler runs in turn only while the flag is set.
        switch (this.val$msg.what) {
            case 2:
                this.this$1.this$0.enqueue(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.this$1.this$0.onRegister(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.this$1.this$0.enqueueFlagged(this.val$msg, true);
                if (!fallThrough) {
                    return;
                }
            case 4:
                this.this$1.this$0.onSyncRequest(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 5:
                this.this$1.this$0.onRelease(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.this$1.this$0.broadcastFinish();
                if (!fallThrough) {
                    return;
                }
            default:
                IncomingHandler.superHandleMessage(this.this$1, this.val$msg);
        }
    }
}
