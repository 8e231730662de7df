/*
 * Builds a client opening handshake for one URI. It holds a random key made once per instance and
 * builds an ordered set of request headers from the URI, the options and the caller's headers. It
 * checks the server's reply against a value derived from the same key. Request header names and
 * fixed values come from the strings table, picked by position.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client opening handshake: a random key, the upgrade request headers (with the user's
 * headers) and the check of the server's accept value.
 */
class WebSocketHandshake implements Handshake {
    private static final String[] strings = {"", "", "", "", "", "", "", "", "", "", "", "", ""};

    private final URI uri;
    private final HandshakeOptions options;
    private final List<Pair<String, String>> userHeaders;
    private final String key;

    WebSocketHandshake(URI uri, HandshakeOptions options, List<Pair<String, String>> userHeaders) {
        this.uri = uri;
        this.options = options;
        this.userHeaders = userHeaders;
        // Sixteen random bytes, encoded as base64 without line breaks, give a 24-character key
        // that ends in two padding characters.
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        this.key = Base64.encodeToString(nonce, Base64.NO_WRAP);
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // LinkedHashMap keeps insertion order, so the headers come out in the order they are put.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        int port = uri.getPort();
        // getPort returns -1 when the URI names no port, so host h alone stays h, while h with
        // port 8080 becomes h:8080.
        headers.put(strings[0], port == -1 ? uri.getHost() : uri.getHost() + ':' + port);
        headers.put(strings[1], strings[2]);
        headers.put(strings[3], strings[1]);
        headers.put(strings[4], key);
        headers.put(strings[5], strings[6]);
        if (options != null) {
            if (options.origin != null) {
                headers.put(strings[7], options.origin);
            }
            if (!options.protocols.isEmpty()) {
                headers.put(strings[8], android.text.TextUtils.join(strings[9], options.protocols));
            }
        }
        // Caller headers go in last, so a caller header whose name matches an earlier key exactly
        // replaces that key's value.
        if (userHeaders != null) {
            for (Pair<String, String> header : userHeaders) {
                headers.put(header.first, header.second);
            }
        }
        return headers;
    }

    @Override
    public boolean verifyResponse(int statusCode, Map<String, String> responseHeaders) {
        if (statusCode != 101 || responseHeaders == null) {
            return false;
        }
        String accept = null;
        for (Map.Entry<String, String> header : responseHeaders.entrySet()) {
            // Names are compared ignoring case and the value is trimmed. If several names match,
            // the last one met in iteration wins.
            if (header.getKey() != null && header.getKey().equalsIgnoreCase(strings[10])) {
                accept = header.getValue();
            }
        }
        // When the digest is unavailable, expectedAccept returns null and the comparison fails, so
        // the reply is refused.
        return accept != null && accept.trim().equals(expectedAccept());
    }

    // base64 of the SHA-1 of the key followed by the protocol's fixed GUID
    private String expectedAccept() {
        try {
            MessageDigest sha1 = MessageDigest.getInstance(strings[11]);
            byte[] digest = sha1.digest((key + strings[12]).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
