/*
 * An analytics event that copies a batch size, a set of ids and a list of TimingSnapshot objects
 * from its FilterRequestBuilder at construction. In populateJson it writes them as three entries
 * of its JSON form.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* package */ class FilterEvent extends BaseEvent {
    private final int batchSize;
    private final Set<Long> ids;
    private final List<TimingSnapshot> filters;

    @SuppressWarnings("unchecked")
    protected FilterEvent(FilterRequestBuilder<?> builder) {
        super(builder);
        this.batchSize = FilterRequestBuilder.batchSizeOf(builder);
        this.ids = FilterRequestBuilder.idsOf(builder);
        this.filters = FilterRequestBuilder.filtersOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        // A null id set is written as an empty array, so the entry is always present; for example,
        // ids {3, 5} become [3, 5] in the set's iteration order.
        JSONArray idsJson = new JSONArray();
        if (this.ids != null) {
            for (Long id : this.ids) {
                idsJson.put(id);
            }
        }
        json.put(KEYS[0], idsJson);
        JSONArray filtersJson = new JSONArray();
        if (this.filters != null) {
            for (TimingSnapshot filter : this.filters) {
                filtersJson.put(filter.toJson());
            }
        }
        json.put(KEYS[1], filtersJson);
        json.put(KEYS[2], this.batchSize);
    }

    private static final String[] KEYS = {"", "", ""};
}
