/*
 * Builder for FilteredEvent holding a set of ids and a list of TimingSnapshot items, set by
 * chaining setters and read by package code through idsOf and itemsOf.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FilteredBuilder<T extends FilteredBuilder<T>>
        extends RequestBuilder<T, FilteredEvent> {
    
    public FilteredBuilder(EventContext context) {
        super(context);
    }
    
    public T setIds(Set<Long> value) {
        ids = value;
        return self();
    }
    
    public T setItems(List<TimingSnapshot> value) {
        items = value;
        return self();
    }

    @SuppressWarnings("unchecked")
    public T setExtras2(Map<String, Object> value) {
        return self();
    }

    @Override
    public FilteredEvent build() {
        return new FilteredEvent(this);
    }

    /**
     * Both are null until their setters run, and the setters store the caller's collections
     * without copying.
     */
    private List<TimingSnapshot> items;
    private Set<Long> ids;

    static Set idsOf(FilteredBuilder builder) {
        return builder.ids;
    }

    static List itemsOf(FilteredBuilder builder) {
        return builder.items;
    }
    
}
