/*
 * A two-entry property map filled at construction: the privacy value under keys[0] and the log id
 * under keys[1].
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Properties of the event that records a log call: its privacy note and the hash of its message.
 */
class LogDetails extends HashMap<String, Object> {
    private static final String[] keys = {"", ""};

    final EventRecorder outer;

    LogDetails(EventRecorder outer, String privacy, String logId) {
        this.outer = outer;
        put(keys[0], privacy);
        put(keys[1], logId);
    }
}
