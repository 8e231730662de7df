/*
 * An event whose JSON carries only the common fields BaseEvent writes, since populateJson adds
 * nothing.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with no payload beyond the common fields.
 */
class BasicEvent extends BaseEvent {

    BasicEvent(BuilderBase<?> builder) {
        super(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
    }
}
