/*
 * Builder for DurationEvent that records a start and an end time as longs, set by chaining setters
 * and read by package code through startMillisOf and endMillisOf.
 */
package com.apptimize;

public abstract class DurationBuilder<T extends DurationBuilder<T>> extends
        RequestBuilder<T, DurationEvent> {

    public DurationBuilder(EventContext context) {
        super(context);
    }

    public T setStartMillis(long value) {
        startMillis = value;
        return self();
    }

    public T setEndMillis(long value) {
        endMillis = value;
        return self();
    }

    @Override
    public DurationEvent build() {
        return new DurationEvent(this);
    }

    /**
     * Both are 0 until their setters run.
     */
    private long startMillis;
    private long endMillis;

    static long startMillisOf(DurationBuilder builder) {
        return builder.startMillis;
    }

    static long endMillisOf(DurationBuilder builder) {
        return builder.endMillis;
    }

}
