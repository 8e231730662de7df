/*
 * Lets only one request run at a time: run claims the inFlight flag, sends through the Endpoint
 * with a RequestCallback, and then blocks the calling thread on a latch for at most 60 seconds.
 * That callback drives the other methods: the handle methods forward to the listener, clearRequest
 * or clearFailedRequest free the flag, and notifyDone releases the wait. A run while a request is
 * in flight returns at once.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * One JSON request/sync cycle with the server: sends the request, waits for its outcome
 * and hands the outcome to the listener.
 */
public class UploadTask implements Runnable {
    /** Sends the request; the callback receives exactly one outcome. */
    interface Endpoint {
        /** A digest of the server URLs in use, handed back with a successful response. */
        String getUrlsHash();

        void send(ResponseHandler2<JSONObject> callback);
    }

    /** Receives the outcomes. */
    interface Listener {
        void onResponse(JSONObject body, String urlsHash);

        /** The server answered with a failure status. */
        void onFailure(int status);

        /** The request could not be made. */
        void onError();

        /** Nothing changed on the server. */
        void onUnchanged();
    }

    private static final long TIMEOUT_SECONDS = 60;

    private final Endpoint endpoint;
    private final Listener listener;
    private final AtomicBoolean inFlight = new AtomicBoolean(false);
    private final AtomicReference<CountDownLatch> done = new AtomicReference<CountDownLatch>();
    /**
     * Failed requests since the last completed one: clearFailedRequest adds one, clearRequest
     * resets it to 0, and handleFailure logs it. It is guarded by this object's lock.
     */
    private int failures;

    UploadTask(Endpoint endpoint, Listener listener) {
        this.endpoint = endpoint;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Until clearRequest or clearFailedRequest resets the flag, every later run returns here
        // without sending.
        if (!inFlight.compareAndSet(false, true)) {
            return;
        }
        // A new latch per request is published before send, so a callback that finishes inside
        // send can already count it down.
        CountDownLatch latch = new CountDownLatch(1);
        done.set(latch);
        AtomicReference<UploadResult> result = new AtomicReference<UploadResult>();
        // The URL hash is read once, before sending, and the callback carries it to
        // handleResponse.
        endpoint.send(new RequestCallback(this, result, endpoint.getUrlsHash()));
        try {
            // On timeout run only logs and returns; the flag stays set, so the callback's later
            // clear still decides when the next request may start.
            if (!latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                ApptimizeLogger.warning(HttpConnector.TAG, MESSAGES[0]);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status so code further up the thread can still see it.
            Thread.currentThread().interrupt();
        }
        // Logs null when no outcome has been stored yet, for example after a timeout.
        ApptimizeLogger.debug(HttpConnector.TAG, MESSAGES[1] + result.get());
    }

    /** The request ended; another may start. */
    void clearRequest() {
        synchronized (this) {
            failures = 0;
        }
        inFlight.set(false);
    }

    /** The request failed; another may start. */
    void clearFailedRequest() {
        synchronized (this) {
            failures++;
        }
        inFlight.set(false);
    }

    void handleResponse(JSONObject body, HttpURLConnection connection, String urlsHash) {
        listener.onResponse(body, urlsHash);
    }

    void handleError() {
        listener.onError();
    }

    void handleCompletion() {
        listener.onUnchanged();
    }

    void afterCompletion() {
        ApptimizeLogger.debug(HttpConnector.TAG, MESSAGES[2]);
    }

    /** Releases run(), which waits for the outcome. */
    void notifyDone() {
        // Counts down the latch of the latest run; before any run there is none and nothing
        // happens.
        CountDownLatch latch = done.get();
        if (latch != null) {
            latch.countDown();
        }
    }

    private void handleFailure(HttpURLConnection connection) {
        // Stays -1 when reading the status throws, and that -1 is what the listener receives.
        int status = -1;
        try {
            status = connection.getResponseCode();
        } catch (IOException e) {
            ApptimizeLogger.warningWithThrowable(HttpConnector.TAG, MESSAGES[3], e);
        }
        int count;
        synchronized (this) {
            // Read under the same lock the clear methods use to change the count.
            count = failures;
        }
        ApptimizeLogger.warning(HttpConnector.TAG, MESSAGES[4] + status + MESSAGES[5] + count);
        listener.onFailure(status);
    }

    /**
     * Static entry through which the callback reaches the private method.
     */
    static void handleFailure(UploadTask task, HttpURLConnection connection) {
        task.handleFailure(connection);
    }

    private static final String[] MESSAGES = {"", "", "", "", "", ""};
}
