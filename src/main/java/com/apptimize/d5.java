package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

class d5 extends a3 {

    final wp this$1;

    final List val$postedEntries;

    final HttpURLConnection val$httpURLConnection;

    d5(wp outer, List postedEntries, HttpURLConnection httpURLConnection) {
        this.this$1 = outer;
        this.val$postedEntries = postedEntries;
        this.val$httpURLConnection = httpURLConnection;
    }

    @Override
    public void run() {
        wp._access$100(this.this$1);
        this.this$1.b(this.val$postedEntries, this.val$httpURLConnection);
    }
}
