/*
 * Pairs a Tally request with the RequestQueue it belongs to and a mutable cancelled flag that
 * starts false.
 */
package com.apptimize;

class PendingRequest2 {
    final RequestQueue queue;
    boolean cancelled;
    Tally request;

    PendingRequest2(RequestQueue queue, Tally request) {
        this.queue = queue;
        cancelled = false;
        this.request = request;
    }
}
