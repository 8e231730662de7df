/*
 * Builder for TimestampEvent holding a long timestamp and a source TimingSnapshot, set by chaining
 * setters and read by package code through timestampOf and sourceOf.
 */
package com.apptimize;

public abstract class TimestampBuilder<T extends TimestampBuilder<T>>
        extends RequestBuilder<T, TimestampEvent> {
    
    public TimestampBuilder(EventContext context) {
        super(context);
    }
    
    public T setTimestamp(long value) {
        timestamp = value;
        return self();
    }
    
    public T setSource(TimingSnapshot value) {
        source = value;
        return self();
    }

    @Override
    public TimestampEvent build() {
        return new TimestampEvent(this);
    }

    /**
     * These stay 0 and null until their setters run.
     */
    private long timestamp;
    private TimingSnapshot source;
    
    static long timestampOf(TimestampBuilder builder) {
        return builder.timestamp;
    }
    
    static TimingSnapshot sourceOf(TimestampBuilder builder) {
        return builder.source;
    }

}
