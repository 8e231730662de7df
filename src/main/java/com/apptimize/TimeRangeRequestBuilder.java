/*
 * Adds since, until and interval times to the common request fields and builds a TimeRangeEvent
 * from itself. The setters store values as given, with no check that since comes before until.
 */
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

    /**
     * Static readers for package code; each field is 0 until its setter is called.
     */
    static long sinceMillisOf(TimeRangeRequestBuilder builder) {
        return builder.sinceMillis;
    }

    static long untilMillisOf(TimeRangeRequestBuilder builder) {
        return builder.untilMillis;
    }

    static long intervalMillisOf(TimeRangeRequestBuilder builder) {
        return builder.intervalMillis;
    }
}
