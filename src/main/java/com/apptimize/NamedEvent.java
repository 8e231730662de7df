/*
 * An event carrying one name, read from its builder and written under KEYS[0]; defaultBuilder
 * starts a ServerRequestBuilder in the USER_ID context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class NamedEvent extends BaseEvent {
    private final String name;

    public static NamedRequestBuilder<?> defaultBuilder() {
        return new ServerRequestBuilder(EventContext.USER_ID);
    }

    protected NamedEvent(NamedRequestBuilder<?> builder) {
        super(builder);
        this.name = NamedRequestBuilder.nameOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        // A null name is written as JSONObject.NULL, because put with null would drop the key; the
        // key is always present.
        json.put(KEYS[0], this.name == null ? JSONObject.NULL : this.name);
    }

    private static final String[] KEYS = {""};
}
