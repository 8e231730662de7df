package com.apptimize;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

/**
 * Subscribes the main process to a provider and sends its state checksum to the other subscribers.
 */
class SubscribeTask extends Tally {
    // Keys: provider, checksum, process id.
    private static final String[] KEYS = {"", "", ""};

    final MessageHub this$0;
    final String val$name;
    final Supplier<Long> val$supplier;

    SubscribeTask(MessageHub hub, String name, Supplier<Long> supplier) {
        this.this$0 = hub;
        this.val$name = name;
        this.val$supplier = supplier;
    }

    @Override
    public void run() {
        MessageHub.getSubscribers(this$0, val$name).add(this$0.ownId);
        if (MessageHub.isOnlySubscriber(this$0, this$0.ownId, val$name)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEYS[0], val$name);
        bundle.putLong(KEYS[1], val$supplier.get());
        bundle.putInt(KEYS[2], this$0.ownId);
        for (Integer id : MessageHub.getSubscribers(this$0, val$name)) {
            Messenger target = this$0.messengers.get(id);
            if (id != this$0.ownId && target != null) {
                Message message = Message.obtain();
                message.what = 3;
                message.setData(bundle);
                MessageHub.sendWithRetry(this$0, target, message, id);
            }
        }
    }
}
