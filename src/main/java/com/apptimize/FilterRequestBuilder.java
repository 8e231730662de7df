/*
 * Adds a batch size, an id set and a filter list to the common request fields, and builds a
 * FilterEvent from itself. The setters store the given collections as they are and return self()
 * for chaining.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

public abstract class FilterRequestBuilder<T extends FilterRequestBuilder<T>> extends RequestBuilder<T, FilterEvent> {
    private List<TimingSnapshot> filters;
    private Set<Long> ids;
    private int batchSize;

    public FilterRequestBuilder(EventContext context) {
        super(context);
    }

    public T setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setFilters(List<TimingSnapshot> filters) {
        this.filters = filters;
        return self();
    }

    @Override
    public FilterEvent build() {
        return new FilterEvent(this);
    }

    /**
     * Static readers take a raw builder so package code can read the private fields; unset values
     * are 0 or null.
     */
    static int batchSizeOf(FilterRequestBuilder builder) {
        return builder.batchSize;
    }

    static Set idsOf(FilterRequestBuilder builder) {
        return builder.ids;
    }

    static List filtersOf(FilterRequestBuilder builder) {
        return builder.filters;
    }
}
