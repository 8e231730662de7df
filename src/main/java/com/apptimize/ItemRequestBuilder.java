/*
 * Adds a list of PropertyMap items to the common request fields and builds an ItemsEvent from
 * itself; itemsOf reads the list, which is null until setItems is called.
 */
package com.apptimize;

import java.util.List;

public abstract class ItemRequestBuilder<T extends ItemRequestBuilder<T>> extends RequestBuilder<T, ItemsEvent> {
    private List<PropertyMap> items;

    public ItemRequestBuilder(EventContext context) {
        super(context);
    }

    public T setItems(List<PropertyMap> items) {
        this.items = items;
        return self();
    }

    @Override
    public ItemsEvent build() {
        return new ItemsEvent(this);
    }

    static List itemsOf(ItemRequestBuilder builder) {
        return builder.items;
    }
}
