/*
 * Uploads one batch of posted entries through its AnalyticsQueue over a connection supplied by the
 * caller.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Tally {

    final AnalyticsQueue queue;

    final List postedEntries;

    final HttpURLConnection httpURLConnection;

    PostEntriesTask(AnalyticsQueue queue, List postedEntries, HttpURLConnection httpURLConnection) {
        this.queue = queue;
        this.postedEntries = postedEntries;
        this.httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        // The worker-thread check runs first, so uploadBatch always starts after it.
        AnalyticsQueue.ensureWorkerThread(this.queue);
        this.queue.uploadBatch(this.postedEntries, this.httpURLConnection);
    }
}
