/*
 * Turns the outcome of an HTTP connection attempt into updates on state shared with its creator. A
 * success stores the connection in the given AtomicReference. A failure lengthens the
 * ConnectionDelay, while success, completion and error each reset it, and an error is also logged
 * as a warning.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

class ConnectionAttemptCallback implements ResponseHandler2<String> {
    @Override
    public void onError() {
        nextConnectionDelay.reset();
        ApptimizeLogger.warning(HttpConnector.TAG, logMessage);
    }

    @Override
    public void onComplete() {
        nextConnectionDelay.reset();
    }

    @Override
    public void onFailure(HttpURLConnection urlConnection) {
        // Only the failure path grows the delay, so repeated failures keep increasing it until one
        // of the other callbacks resets it.
        nextConnectionDelay.increase();
    }

    @Override
    public void onSuccess(String response, HttpURLConnection urlConnection) {
        // Overwrites any connection stored by an earlier success, so the reference holds the most
        // recent one.
        successHttpUrlConnection.set(urlConnection);
        nextConnectionDelay.reset();
    }

    ConnectionAttemptCallback(HttpConnector owner, AtomicReference successHttpUrlConnection, ConnectionDelay nextConnectionDelay) {
        outer = owner;
        this.successHttpUrlConnection = successHttpUrlConnection;
        this.nextConnectionDelay = nextConnectionDelay;
    }

    private static final String logMessage;

    static {
        logMessage = decode("");
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The position picks the key: index 7 gives 7 % 5 = 2, so that char is XORed with 117.
            // Running decode twice returns the input.
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    final HttpConnector outer;
    final AtomicReference successHttpUrlConnection;
    final ConnectionDelay nextConnectionDelay;
}
