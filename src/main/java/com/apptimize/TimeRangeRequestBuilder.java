package com.apptimize;

public abstract class TimeRangeRequestBuilder<T extends TimeRangeRequestBuilder<T>> extends RequestBuilder<T, TimeRangeEvent> {
    private long untilMillis;
    private long intervalMillis;
    private long sinceMillis;

    public TimeRangeRequestBuilder(EventContext context) {
        super(context);
    }

    public T setSinceMillis(long sinceMillis) {
        this.sinceMillis = sinceMillis;
        return self();
    }

    public T setUntilMillis(long untilMillis) {
        this.untilMillis = untilMillis;
        return self();
    }

    public T setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return self();
    }

    @Override
    public TimeRangeEvent build() {
        return new TimeRangeEvent(this);
    }

    static long _access$2000(TimeRangeRequestBuilder builder) {
        return builder.sinceMillis;
    }

    static long _access$2100(TimeRangeRequestBuilder builder) {
        return builder.untilMillis;
    }

    static long _access$2200(TimeRangeRequestBuilder builder) {
        return builder.intervalMillis;
    }
}
