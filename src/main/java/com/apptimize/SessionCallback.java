package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the events of a SessionClient and hands them to its SessionOwner.
 */
class SessionCallback {
    final SessionOwner owner;

    SessionCallback(SessionOwner owner) {
        this.owner = owner;
    }

    /** A JSON message from the server. */
    void onMessage(JSONObject message) {
        owner.handleMessage(message, owner.dispatcher);
    }

    /** The connection is open: tell the server what this app has. */
    void onConnected() {
        ApptimizeLogger.debugRemote(SessionOwner.TAG, STRINGS[0] + owner.client.getAddress());
        owner.sendKeys();
        owner.sendVariables();
    }

    /** The connection closed or failed. */
    void onDisconnected(Throwable reason) {
        ApptimizeLogger.debugRemoteWithThrowable(SessionOwner.TAG, STRINGS[1], reason);
    }

    private static final String[] STRINGS = {"", ""};
}
