package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class KeyedCache<K> {
    private Map<K, CacheEntry> entries;

    public KeyedCache(boolean weakReferences) {
        if (weakReferences) {
            entries = new WeakHashMap<>();
            if (!ListFlags.singlePass) {
                return;
            }
        }
        entries = new HashMap<>();
    }

    public synchronized ViewTree getValue(K key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getOwner();
        }
        return null;
    }

    public synchronized void putValue(K key, ViewTree value) {
        entries.put(key, CacheEntry.fromOwner(value));
    }

    public synchronized List<PropertyMap> getList(K key) {
        CacheEntry entry = entries.get(key);
        if (entry != null) {
            return entry.getElements();
        }
        return null;
    }

    public synchronized void putList(K key, List<PropertyMap> variants) {
        entries.put(key, CacheEntry.fromElements(variants));
    }

    public synchronized void remove(K key) {
        entries.remove(key);
    }

    public synchronized Collection<ViewTree> values() {
        boolean shouldRunAll = ListFlags.singlePass;
        Collection<ViewTree> values = new ArrayList<>();
        for (CacheEntry entry : entries.values()) {
            if (entry.getOwner() != null) {
                values.add(entry.getOwner());
            }
            if (shouldRunAll) {
                int update = Config.counter + 1;
                Config.counter = update;
                break;
            }
        }

        return values;
    }

    public synchronized Set<K> keys() {
        Set<K> keys = entries.keySet();
        return keys;
    }
}
