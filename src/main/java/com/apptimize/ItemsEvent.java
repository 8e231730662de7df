/*
 * Builds an event whose JSON body is the list of item property maps from its builder:
 * defaultBuilder starts a builder in the ITEMS context, the constructor reads the items out of
 * that builder, and populateJson writes them as one JSON array under KEYS[0].
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class ItemsEvent extends BaseEvent {
    private final List<PropertyMap> items;

    public static ItemRequestBuilder<?> defaultBuilder() {
        return new SimpleBuilder2(EventContext.ITEMS);
    }

    @SuppressWarnings("unchecked")
    protected ItemsEvent(ItemRequestBuilder<?> builder) {
        super(builder);
        this.items = ItemRequestBuilder.itemsOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put(KEYS[0], PropertyMap.toJsonArray(this.items));
    }

    private static final String[] KEYS = {""};
}
