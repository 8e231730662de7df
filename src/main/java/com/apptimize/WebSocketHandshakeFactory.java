/*
 * Builds a new WebSocketHandshake from the URI, options and user headers on each call; the owning
 * WebSocketConnector is only kept as a field.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

class WebSocketHandshakeFactory implements HandshakeFactory {
    final WebSocketConnector outer;

    WebSocketHandshakeFactory(WebSocketConnector owner) {
        outer = owner;
    }

    @Override
    public Handshake createHandshake(URI uri, HandshakeOptions options, List<Pair<String, String>> userHeaders) {
        return new WebSocketHandshake(uri, options, userHeaders);
    }
}
