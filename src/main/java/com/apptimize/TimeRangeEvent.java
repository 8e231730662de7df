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

    static TimeRangeRequestBuilder<?> defaultBuilder() {
        return new Builder();
    }

    protected TimeRangeEvent(TimeRangeRequestBuilder<?> builder) {
        super(builder);
        this.sinceMillis = TimeRangeRequestBuilder._access$2000(builder);
        this.untilMillis = TimeRangeRequestBuilder._access$2100(builder);
        this.intervalMillis = TimeRangeRequestBuilder._access$2200(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", this.sinceMillis);
        json.put("", this.untilMillis);
        json.put("", this.intervalMillis);
    }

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
