package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Hands a client's message to the main process's own worker.
 */
class SendMessageTask extends Tally {
    final MessageHub this$0;
    final Message val$msg;

    SendMessageTask(MessageHub hub, Message message) {
        this.this$0 = hub;
        this.val$msg = message;
    }

    @Override
    public void run() {
        Messenger target = this$0.messengers.get(this$0.ownId);
        if (target != null) {
            MessageHub.sendWithRetry(this$0, target, Message.obtain(val$msg), this$0.ownId);
        }
    }
}
