/*
 * An immutable set of results: a map from page id to its current entry, a list of older or ended
 * entries, and a version number. The constructor copies its arguments into unmodifiable
 * collections, so later changes by the caller do not reach the snapshot. Serialization writes the
 * map as an array of id and entry pairs, because JSON object keys are strings, and fromJson
 * rebuilds the same shape through PageEntry.fromJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiment results: the current result per variant id, the older or ended results kept, and a version.
 */
public class PageSnapshot {
    // Keys: version, pages, entries, page id, page entry.
    private static final String[] KEYS = {"", "", "", "", ""};

    private final Map<Long, PageEntry> pages;
    private final List<PageEntry> entries;
    private final long version;

    /**
     * An empty snapshot starts at version 0.
     */
    public PageSnapshot() {
        this(new HashMap<Long, PageEntry>(), new ArrayList<PageEntry>(), 0L);
    }

    public PageSnapshot(Map<Long, PageEntry> pages, List<PageEntry> entries, long version) {
        // The copies are shallow: the PageEntry objects, and their mutable stores, are shared with
        // the caller.
        this.pages = Collections.unmodifiableMap(new HashMap<Long, PageEntry>(pages));
        this.entries = Collections.unmodifiableList(new ArrayList<PageEntry>(entries));
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    /**
     * The list and map are unmodifiable views, so callers trying to add or remove get
     * UnsupportedOperationException.
     */
    public List<PageEntry> getEntries() {
        return entries;
    }

    public Map<Long, PageEntry> getPages() {
        return pages;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], version);
        JSONArray pageArray = new JSONArray();
        // HashMap iteration order is unspecified, so the array order may vary between calls;
        // fromJson does not depend on it.
        for (Map.Entry<Long, PageEntry> page : pages.entrySet()) {
            JSONObject pageJson = new JSONObject();
            pageJson.put(KEYS[3], page.getKey().longValue());
            pageJson.put(KEYS[4], page.getValue().toJson());
            pageArray.put(pageJson);
        }
        json.put(KEYS[1], pageArray);
        JSONArray entryArray = new JSONArray();
        for (PageEntry entry : entries) {
            entryArray.put(entry.toJson());
        }
        json.put(KEYS[2], entryArray);
        return json;
    }

    public static PageSnapshot fromJson(JSONObject json, HookContext context) throws JSONException {
        Map<Long, PageEntry> pages = new HashMap<Long, PageEntry>();
        JSONArray pageArray = json.getJSONArray(KEYS[1]);
        for (int i = 0; i < pageArray.length(); i++) {
            JSONObject pageJson = pageArray.getJSONObject(i);
            // If two items carry the same page id, the later one replaces the earlier.
            pages.put(pageJson.getLong(KEYS[3]), PageEntry.fromJson(pageJson.getJSONObject(KEYS[4]), context));
        }
        List<PageEntry> entries = new ArrayList<PageEntry>();
        JSONArray entryArray = json.getJSONArray(KEYS[2]);
        for (int i = 0; i < entryArray.length(); i++) {
            entries.add(PageEntry.fromJson(entryArray.getJSONObject(i), context));
        }
        // The version is read last, so a missing version throws only after all pages and entries
        // have been parsed.
        return new PageSnapshot(pages, entries, json.getLong(KEYS[0]));
    }
}
