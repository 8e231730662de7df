/*
 * Pairs a variant's Item with a mutable PageEntryStore and a removed flag, and reads and writes
 * all three as one JSON object. merge builds a new entry around the same store object, so values
 * added through either entry show in both. removed is volatile, so a flag set on one thread is
 * seen by readers on another.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result record of one enrolled variant: the variant's item and its metric values.
 */
public class PageEntry {
    // Keys: item, store, removed.
    private static final String[] KEYS = {"", "", ""};

    final Item descriptor;
    final PageEntryStore store;
    private volatile boolean removed;

    public PageEntry(Item descriptor, PageEntryStore store) {
        this.descriptor = descriptor;
        // A null store is replaced by an empty one, so store is never null.
        this.store = store == null ? new PageEntryStore() : store;
    }

    public static PageEntry create(Item descriptor) {
        return new PageEntry(descriptor, new PageEntryStore());
    }

    // The updated item, keeping the values recorded so far.
    public static PageEntry merge(Item descriptor, PageEntry existing) {
        // existing must not be null, since its store is read directly.
        return new PageEntry(descriptor, existing.store);
    }

    // The variant's result has ended.
    public void remove() {
        // The flag only goes from false to true here; only fromJson can build an entry with it
        // already set.
        removed = true;
    }

    boolean isRemoved() {
        return removed;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], descriptor.toJson());
        json.put(KEYS[1], store.toJson());
        json.put(KEYS[2], removed);
        return json;
    }

    public static PageEntry fromJson(JSONObject json, HookContext context) throws JSONException {
        PageEntry entry = new PageEntry(Item.fromJson(json.getJSONObject(KEYS[0]), context),
                PageEntryStore.fromJson(json.getJSONObject(KEYS[1])));
        // A missing flag reads as false, so older JSON without it loads as active.
        entry.removed = json.optBoolean(KEYS[2], false);
        return entry;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PageEntry)) {
            return false;
        }
        PageEntry that = (PageEntry) other;
        // Items are compared by id only: two entries with equal ids, flags and values are equal
        // even if other item fields differ.
        return equalIds(descriptor.getId(), that.descriptor.getId())
                && removed == that.removed && store.equals(that.store);
    }

    private static boolean equalIds(Long a, Long b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // removed is left out of the hash; this stays consistent because equal entries always
        // share id and store values.
        Long id = descriptor.getId();
        return (id == null ? 0 : id.hashCode()) * 31 + store.hashCode();
    }
}
