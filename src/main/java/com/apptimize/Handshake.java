/*
 * Supplies the target URI and the upgrade request headers, then judges the server's reply from its
 * status code and header map.
 */
package com.apptimize;

import java.net.URI;
import java.util.Map;

/**
 * The client side of a websocket opening handshake (RFC 6455).
 */
interface Handshake {
    URI getUri();

    /** Header lines of the HTTP upgrade request. */
    Map<String, String> getRequestHeaders();

    /** True when the server's status and headers accept the upgrade. */
    boolean verifyResponse(int statusCode, Map<String, String> responseHeaders);
}
