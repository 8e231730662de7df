package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class PostEntriesTask extends Tally {

    final AnalyticsQueue this$1;

    final List val$postedEntries;

    final HttpURLConnection val$httpURLConnection;

    PostEntriesTask(AnalyticsQueue outer, List postedEntries, HttpURLConnection httpURLConnection) {
        this.this$1 = outer;
        this.val$postedEntries = postedEntries;
        this.val$httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        AnalyticsQueue.ensureWorkerThread(this.this$1);
        this.this$1.uploadBatch(this.val$postedEntries, this.val$httpURLConnection);
    }
}
