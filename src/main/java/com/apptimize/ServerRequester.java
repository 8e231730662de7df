package com.apptimize;

import org.json.JSONObject;

/**
 * Runs one JSON request to the server through the app's ResponseFactory and waits for its outcome.
 */
class ServerRequester {
    static final String TAG = ServerRequester.class.getSimpleName();

    private final ResponseFactory factory;
    private JSONObject details;
    private String headerValue;
    private boolean finished;
    private boolean succeeded;

    ServerRequester(ResponseFactory factory) {
        this.factory = factory;
    }

    /**
     * Sends the request and waits at most timeoutMillis for it to finish.
     *
     * @return the details the server sent back, or null if the request failed or timed out
     */
    synchronized JSONObject request(long timeoutMillis) throws InterruptedException {
        finished = false;
        succeeded = false;
        details = null;
        headerValue = null;
        new ServerRequest(this, factory).run();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!finished) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
        return succeeded ? details : null;
    }

    /** The header value the last successful reply carried. */
    synchronized String getHeaderValue() {
        return headerValue;
    }

    private synchronized boolean handleResponse(JSONObject reply) {
        if (reply == null || reply.length() == 0) {
            return false;
        }
        details = reply;
        return true;
    }

    private synchronized void handleHeader(String value) {
        headerValue = value;
    }

    synchronized void onRequestFinished(boolean success) {
        succeeded = success;
        finished = true;
        notifyAll();
    }

    static boolean processResponse(ServerRequester requester, JSONObject reply) {
        return requester.handleResponse(reply);
    }

    static void processHeader(ServerRequester requester, String value) {
        requester.handleHeader(value);
    }
}
