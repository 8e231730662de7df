package com.apptimize;

import android.os.Message;

class WorkerMessageTask extends Tally {

    final WorkerHandler this$1;

    final Message val$msg;

    WorkerMessageTask(WorkerHandler outer, Message message) {
        this.this$1 = outer;
        this.val$msg = message;
    }

    @Override
    public void run() {
        boolean fallThrough = gw.n;
        // Each handler runs in turn only while the flag is set.
        switch (this.val$msg.what) {
            case 2:
                this.this$1.this$0.onCall(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.this$1.this$0.onDataBundle(this.val$msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.this$1.this$0.onRegistered();
                if (!fallThrough) {
                    return;
                }
            case 4:
                if (this.this$1.this$0.listener == null) {
                    return;
                }
                this.this$1.this$0.listener.onSyncGranted();
                if (!fallThrough) {
                    return;
                }
            case 5:
                if (this.this$1.this$0.listener == null) {
                    return;
                }
                this.this$1.this$0.listener.onSyncRefused();
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.this$1.this$0.finished = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            default:
                WorkerHandler.superHandleMessage(this.this$1, this.val$msg);
        }
    }
}
