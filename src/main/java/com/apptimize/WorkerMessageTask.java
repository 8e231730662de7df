/*
 * Runs on the worker's loop thread and dispatches one copied message by its what code to the
 * worker, to its listener or to Apptimize.disable. Unknown codes go to Handler's default handling.
 */
package com.apptimize;

import android.os.Message;

class WorkerMessageTask extends Tally {

    final WorkerHandler handler;

    final Message msg;

    WorkerMessageTask(WorkerHandler handler, Message message) {
        this.handler = handler;
        this.msg = message;
    }

    @Override
    public void run() {
        // The flag is read once per message. With the flag clear, a what of 2 runs only onCall;
        // with it set, a what of 2 runs every later case down to the default handling.
        boolean fallThrough = MessageFlags.fallThrough;
        // Each handler runs in turn only while the flag is set.
        switch (this.msg.what) {
            case 2:
                this.handler.worker.onCall(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 3:
                this.handler.worker.onDataBundle(this.msg);
                if (!fallThrough) {
                    return;
                }
            case 1:
                this.handler.worker.onRegistered();
                if (!fallThrough) {
                    return;
                }
            case 4:
                // A missing listener ends the run here even when falling through, so cases 5 and 6
                // and the default are then skipped.
                if (this.handler.worker.listener == null) {
                    return;
                }
                this.handler.worker.listener.onSyncGranted();
                if (!fallThrough) {
                    return;
                }
            case 5:
                if (this.handler.worker.listener == null) {
                    return;
                }
                this.handler.worker.listener.onSyncRefused();
                if (!fallThrough) {
                    return;
                }
            case 6:
                this.handler.worker.finished = true;
                Apptimize.disable();
                if (!fallThrough) {
                    return;
                }
            default:
                WorkerHandler.superHandleMessage(this.handler, this.msg);
        }
    }
}
