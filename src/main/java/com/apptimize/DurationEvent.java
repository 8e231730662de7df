/*
 * An event carrying a start and an end time in milliseconds, both copied from the builder at
 * construction and written as two JSON fields.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class DurationEvent extends BaseEvent {
    private final long startMillis;
    private final long endMillis;

    static DurationBuilder<?> defaultBuilder() {
        // The default builder tags its events with the DURATION context.
        return new SimpleDurationBuilder(EventContext.DURATION);
    }

    protected DurationEvent(DurationBuilder<?> builder) {
        super(builder);
        this.startMillis = DurationBuilder.startMillisOf(builder);
        this.endMillis = DurationBuilder.endMillisOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put(KEYS[0], this.startMillis);
        json.put(KEYS[1], this.endMillis);
    }

    private static final String[] KEYS = {"", ""};
}
