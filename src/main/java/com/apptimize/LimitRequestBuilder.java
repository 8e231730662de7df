/*
 * Adds one limit value to the common request fields and builds a LimitEvent from itself; limitOf
 * reads it, and it is 0 when never set.
 */
package com.apptimize;

public abstract class LimitRequestBuilder<T extends LimitRequestBuilder<T>> extends RequestBuilder<T, LimitEvent> {
    private int limit;

    public LimitRequestBuilder(EventContext context) {
        super(context);
    }

    public T setLimit(int limit) {
        this.limit = limit;
        return self();
    }

    @Override
    public LimitEvent build() {
        return new LimitEvent(this);
    }

    static int limitOf(LimitRequestBuilder builder) {
        return builder.limit;
    }
}
