/*
 * Mutable record of two timing values and four status flags, tied by a final reference to the
 * CacheState that owns it; only the owner link is fixed after construction.
 */
package com.apptimize;

class CacheEntry {
    final CacheState owner;
    long timestamp;
    long duration;
    boolean isForeground;
    boolean isCached;
    boolean isLoaded;
    boolean isEnabled;

    CacheEntry(CacheState owner,
               long timestamp, long duration, boolean isForeground,
               boolean isCached, boolean isLoaded, boolean isEnabled) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.duration = duration;
        this.isForeground = isForeground;
        this.isCached = isCached;
        this.isLoaded = isLoaded;
        this.isEnabled = isEnabled;
    }
}
