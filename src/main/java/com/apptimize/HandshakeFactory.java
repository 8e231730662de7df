/*
 * Builds a Handshake for a URI from the options plus extra caller-supplied header pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

interface HandshakeFactory {
    Handshake createHandshake(URI uri, HandshakeOptions options, List<Pair<String, String>> userHeaders);
}
