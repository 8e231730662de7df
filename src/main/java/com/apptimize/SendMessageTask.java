package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Hands a client's message to the main process's own worker.
 */
class SendMessageTask extends Tally {
    final MessageHub hub;
    final Message msg;

    SendMessageTask(MessageHub hub, Message message) {
        this.hub = hub;
        this.msg = message;
    }

    @Override
    public void run() {
        Messenger target = hub.messengers.get(hub.ownId);
        if (target != null) {
            MessageHub.sendWithRetry(hub, target, Message.obtain(msg), hub.ownId);
        }
    }
}
