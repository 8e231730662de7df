/*
 * A mutable holder: origin starts null and protocols starts as an empty list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the opening handshake: the origin sent and the subprotocols offered.
 */
class HandshakeOptions {
    String origin;
    final List<String> protocols = new ArrayList<String>();
}
