/*
 * Access-ordered map of cache entries that evicts its least recently used entry after an insert
 * pushes it past Cache.maxEntries, but only if that entry's refCount is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap<Long, Cache.RefEntry> {

    final Cache cache;

    LruMap(Cache cache) {
        // The true flag makes iteration follow access order, so the eldest entry is the least
        // recently used.
        super(50, 0.5f, true);
        this.cache = cache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, Cache.RefEntry> eldest) {
        return size() > Cache.maxEntries && eldest.getValue().refCount == 0;
    }
}
