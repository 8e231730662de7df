/*
 * Adds no fields to the common request ones; build() wraps the builder in a SimpleEvent.
 */
package com.apptimize;

public abstract class SimpleRequestBuilder<T extends SimpleRequestBuilder<T>> extends RequestBuilder<T, SimpleEvent> {
    public SimpleRequestBuilder(EventContext context) {
        super(context);
    }

    @Override
    public SimpleEvent build() {
        return new SimpleEvent(this);
    }
}
