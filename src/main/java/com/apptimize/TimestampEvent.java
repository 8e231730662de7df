/*
 * Copies the timestamp and optional source from the builder after BaseEvent's constructor runs,
 * and writes both into the event's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that carries a timestamp and, when known, the timing snapshot it was taken from.
 */
class TimestampEvent extends BaseEvent {
    private final long timestampMillis;
    private final TimingSnapshot source;

    protected TimestampEvent(TimestampBuilder<?> builder) {
        super(builder);
        this.timestampMillis = TimestampBuilder.timestampOf(builder);
        this.source = TimestampBuilder.sourceOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", this.timestampMillis);
        // A null source leaves its key out entirely instead of writing a JSON null.
        if (this.source != null) {
            json.put("", this.source.toJson());
        }
    }
}
