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

    private List<TimingSnapshot> items;
    private Set<Long> ids;

    static Set _access$2400(FilteredBuilder _this) {
        return _this.ids;
    }

    static List _access$2500(FilteredBuilder _this) {
        return _this.items;
    }
    
}
