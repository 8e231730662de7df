/*
 * Copies three millisecond values from the builder after BaseEvent's constructor has taken the
 * same builder, and writes them into the event's JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event that reports an uploaded batch: the server time and the range of sequence numbers.
 */
class TimeRangeEvent extends BaseEvent {
    private final long sinceMillis;
    private final long untilMillis;
    private final long intervalMillis;

    /**
     * Returns a Builder already tagged with EventContext.TIME_RANGE.
     */
    static TimeRangeRequestBuilder<?> defaultBuilder() {
        return new Builder();
    }

    protected TimeRangeEvent(TimeRangeRequestBuilder<?> builder) {
        super(builder);
        this.sinceMillis = TimeRangeRequestBuilder.sinceMillisOf(builder);
        this.untilMillis = TimeRangeRequestBuilder.untilMillisOf(builder);
        this.intervalMillis = TimeRangeRequestBuilder.intervalMillisOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        // The three values are written as longs in the order since, until, interval.
        json.put("", this.sinceMillis);
        json.put("", this.untilMillis);
        json.put("", this.intervalMillis);
    }

    /**
     * Self-typed builder: self returns this as Builder, so chained calls inherited from
     * TimeRangeRequestBuilder keep the concrete type.
     */
    static final class Builder extends TimeRangeRequestBuilder<Builder> {
        Builder() {
            super(EventContext.TIME_RANGE);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
