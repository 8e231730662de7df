/*
 * Declares the messaging operations as abstract methods, so callers work the same whichever
 * subclass is installed; the class holds no state and implements nothing itself.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Where the manager sends its cross-process messages: the hub in the main process,
 * or a stand-in before initialization.
 */
abstract class MessageSink {
    /**
     * Each subclass supplies its own Messenger.
     */
    abstract Messenger getMessenger();

    // Routes one message from a client process.
    abstract void enqueue(Message message);

    // Broadcasts a message to the registered processes (and to this one, when registered is true).
    abstract void enqueueFlagged(Message message, boolean registered);

    // Broadcasts a provider action with its arguments.
    abstract void enqueueEvent(String providerName, String eventName, Object... data);

    // Subscribes this process to a provider's state, announcing its checksum.
    abstract void subscribe(String name, Supplier<Long> supplier);

    // True when the given thread id is the messaging thread.
    abstract boolean matchesSession(long threadId);
}
