/*
 * populateJson adds nothing, so the JSON holds only the fields BaseEvent writes from the builder.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with no payload beyond the common fields, built by a SimpleRequestBuilder.
 */
class SimpleEvent extends BaseEvent {

    SimpleEvent(SimpleRequestBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
    }
}
