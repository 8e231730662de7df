/*
 * Pairs a file's text with its last-write time; the Date is kept and returned as the same object
 * it was given.
 */
package com.apptimize;

import java.util.Date;

/**
 * The text of a small state file together with the time it was last written.
 */
final class CacheRecord {
    private final Date timestamp;
    private final String value;

    CacheRecord(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getValue() {
        return value;
    }
}
