/*
 * Adds this process's id to the subscriber set of a named provider. When other processes also
 * subscribe, each one with a known messenger gets a message of kind 3 carrying the provider name,
 * the supplier's current checksum and the sender id, sent through the hub's retrying send.
 */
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

    final MessageHub hub;
    final String name;
    final Supplier<Long> supplier;

    SubscribeTask(MessageHub hub, String name, Supplier<Long> supplier) {
        this.hub = hub;
        this.name = name;
        this.supplier = supplier;
    }

    @Override
    public void run() {
        MessageHub.getSubscribers(hub, name).add(hub.ownId);
        // With no other subscriber there is no one to notify, so the checksum is never computed.
        if (MessageHub.isOnlySubscriber(hub, hub.ownId, name)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEYS[0], name);
        bundle.putLong(KEYS[1], supplier.get());
        bundle.putInt(KEYS[2], hub.ownId);
        for (Integer id : MessageHub.getSubscribers(hub, name)) {
            Messenger target = hub.messengers.get(id);
            // Skips this process itself and any subscriber that has no registered messenger.
            if (id != hub.ownId && target != null) {
                Message message = Message.obtain();
                message.what = 3;
                message.setData(bundle);
                MessageHub.sendWithRetry(hub, target, message, id);
            }
        }
    }
}
