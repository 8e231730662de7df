/*
 * Owns one handshake factory, built with this connector, which callers obtain through
 * getHandshakeFactory.
 */
package com.apptimize;

/**
 * The websocket client engine; it makes the opening handshakes of its connections.
 */
class WebSocketConnector {
    private final HandshakeFactory handshakeFactory = new WebSocketHandshakeFactory(this);

    HandshakeFactory getHandshakeFactory() {
        return handshakeFactory;
    }
}
