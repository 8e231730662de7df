/*
 * Caches, per key, either a single Node or a list of PropertyMaps, each wrapped in an
 * ElementSource; storing either kind under a key replaces whatever that key held. Every method is
 * synchronized on the cache, and keys returns a copy so callers can iterate it outside the lock.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private Map<K, ElementSource> entries;

    /**
     * With weakReferences, entries go into a WeakHashMap so that keys no longer referenced
     * elsewhere can drop out; when ListFlags.singlePass is set, the map is replaced by a HashMap
     * anyway.
     */
    public KeyedCache(boolean weakReferences) {
        if (weakReferences) {
            entries = new WeakHashMap<>();
            if (!ListFlags.singlePass) {
                return;
            }
        }
        entries = new HashMap<>();
    }

    public synchronized Node getValue(K key) {
        ElementSource entry = entries.get(key);
        if (entry != null) {
            return entry.getOwner();
        }
        // Returns null both for an absent key and for an entry whose owner is null.
        return null;
    }

    public synchronized void putValue(K key, Node value) {
        entries.put(key, ElementSource.fromOwner(value));
    }

    public synchronized List<PropertyMap> getList(K key) {
        ElementSource entry = entries.get(key);
        if (entry != null) {
            return entry.getElements();
        }
        return null;
    }

    public synchronized void putList(K key, List<PropertyMap> elements) {
        entries.put(key, ElementSource.fromElements(elements));
    }

    public synchronized void remove(K key) {
        entries.remove(key);
    }

    public synchronized Collection<Node> values() {
        boolean singlePass = ListFlags.singlePass;
        Collection<Node> values = new ArrayList<>();
        for (ElementSource entry : entries.values()) {
            // Entries whose owner is null are skipped, so the result may be shorter than the
            // number of keys.
            if (entry.getOwner() != null) {
                values.add(entry.getOwner());
            }
            if (singlePass) {
                int update = Config.counter + 1;
                Config.counter = update;
                break;
            }
        }

        return values;
    }

    public synchronized Set<K> keys() {
        return new HashSet<>(entries.keySet());
    }
}
