/*
 * Appends one CacheEntry per recorded period and hands out snapshots; both methods lock on the
 * instance, so records and reads do not interleave.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the history of the SDK's state: one CacheEntry per period, with its start time and duration.
 */
class CacheState {
    private final List<CacheEntry> history = new ArrayList<CacheEntry>();

    synchronized CacheEntry record(long timestamp, long duration, boolean isForeground,
                                   boolean isCached, boolean isLoaded, boolean isEnabled) {
        // The entry is given this state as its owner. Records are never merged, so the same
        // timestamp recorded twice yields two entries.
        CacheEntry entry = new CacheEntry(this, timestamp, duration, isForeground, isCached, isLoaded, isEnabled);
        history.add(entry);
        return entry;
    }

    synchronized List<CacheEntry> getHistory() {
        // A copy wrapped read-only: later records do not show up in it, and callers cannot change
        // the history through it.
        return Collections.unmodifiableList(new ArrayList<CacheEntry>(history));
    }
}
