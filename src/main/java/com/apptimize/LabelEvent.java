/*
 * An event that carries one label, taken from the builder's name; populateJson writes that label
 * into the event JSON under a single key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class LabelEvent extends BaseEvent {
    private final String label;

    public static NamedBuilder<?> defaultBuilder() {
        return new ClientRequestBuilder(EventContext.LABEL);
    }

    protected LabelEvent(NamedBuilder<?> builder) {
        super(builder);
        this.label = NamedBuilder.nameOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", this.label);
    }
}
