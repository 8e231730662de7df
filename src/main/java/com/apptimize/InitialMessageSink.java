/*
 * Every enqueue and subscribe call is ignored. getMessenger returns null and matchesSession is
 * false for any session id, so callers see no messenger and no matching session.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Stands in for the message hub before the manager is initialized; it drops everything.
 */
class InitialMessageSink extends MessageSink {

    InitialMessageSink() {
    }

    @Override
    Messenger getMessenger() {
        return null;
    }

    @Override
    void enqueue(Message message) {
    }

    @Override
    void enqueueFlagged(Message message, boolean registered) {
    }

    @Override
    void enqueueEvent(String providerName, String eventName, Object... data) {
    }

    @Override
    void subscribe(String name, Supplier<Long> supplier) {
    }

    @Override
    boolean matchesSession(long sessionId) {
        return false;
    }
}
