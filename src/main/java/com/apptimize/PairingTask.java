/*
 * Builds a JSON body from the manager's app key, token, environment and current pairing code and
 * writes it as the request body. Only an HTTP 200 answer marks pairing as started; any other code
 * or exception leaves the flag untouched. The callback is notified after every attempt.
 */
package com.apptimize;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// Sends the pairing request for the current pairing code on a background thread.
class PairingTask implements Runnable {
    final DevicePairingManager outer;

    PairingTask(DevicePairingManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject();
            body.put(STRINGS[0], outer.appKey);
            body.put(STRINGS[1], outer.appToken);
            body.put(STRINGS[2], outer.environment);
            // The code is read when the task runs, so a code changed after scheduling is the one
            // sent.
            body.put(STRINGS[3], outer.pairingCode.get());
            connection = (HttpURLConnection) new URL(STRINGS[4]).openConnection();
            // Enabling output makes HttpURLConnection send the body as a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            // getResponseCode waits for the answer, so this thread blocks until the server replies
            // or the connection fails.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                outer.pairingStarted.set(true);
            }
        } catch (Exception e) {
            ApptimizeLogger.errorWithThrowable(DevicePairingManager.logTag, STRINGS[5], e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after the finally block, so the callback is told even when the request failed and
        // was only logged.
        outer.notifyCallback();
    }

    private static final String[] STRINGS = {"", "", "", "", "", ""};
}
