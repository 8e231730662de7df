/*
 * An analytics event that takes a set of ids and a list of TimingSnapshot objects from its
 * FilteredBuilder and writes them as two JSON arrays in populateJson.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ class FilteredEvent extends BaseEvent {
    private final Set<Long> ids;
    private final List<TimingSnapshot> items;

    @SuppressWarnings("unchecked")
    protected FilteredEvent(FilteredBuilder<?> builder) {
        super(builder);
        this.ids = FilteredBuilder.idsOf(builder);
        this.items = FilteredBuilder.itemsOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        // Null collections become empty arrays, so both entries always appear; each snapshot is
        // written through its own toJson.
        JSONArray idsJson = new JSONArray();
        if (this.ids != null) {
            for (Long id : this.ids) {
                idsJson.put(id);
            }
        }
        json.put(KEYS[0], idsJson);
        JSONArray itemsJson = new JSONArray();
        if (this.items != null) {
            for (TimingSnapshot item : this.items) {
                itemsJson.put(item.toJson());
            }
        }
        json.put(KEYS[1], itemsJson);
    }

    private static final String[] KEYS = {"", ""};
}
