/*
 * Makes a blocking HTTP request to the URL held in key on the calling thread and keeps the body as
 * UTF-8 text in the report manager's registered map, under that same URL. The callback hears
 * onFailed for a status outside 2xx or an I/O error, and onSucceeded otherwise.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads one resource and stores it with the ReportManager.
 */
class SubmitTask implements Runnable {
    final ReportSubmitter outer;
    private final String key;
    private final ProcessCallback request;

    SubmitTask(ReportSubmitter outer, String key, ProcessCallback request) {
        this.outer = outer;
        this.key = key;
        this.request = request;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(key).openConnection();
            int status = connection.getResponseCode();
            // Only statuses 200 to 299 count as success; for example 304 or 404 is logged and
            // fails without the body being read.
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                ApptimizeLogger.warning(ReportManager.logTag, MESSAGES[0] + status);
                request.onFailed();
                return;
            }
            InputStream input = connection.getInputStream();
            try {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks until read returns -1, so the whole body is held in
                // memory before it is stored.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    content.write(buffer, 0, count);
                }
                outer.reportManager.registered.put(key, new String(content.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                input.close();
            }
        } catch (IOException e) {
            ApptimizeLogger.warningWithThrowable(ReportManager.logTag, MESSAGES[1], e);
            request.onFailed();
            // Returning here skips onSucceeded; the outer finally still disconnects.
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after the body was stored and the connection released, so the callback can
        // already find the new entry.
        request.onSucceeded();
    }

    private static final String[] MESSAGES = {"", ""};
}
