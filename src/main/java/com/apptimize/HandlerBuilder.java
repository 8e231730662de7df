/*
 * Builder for HandlerEvent carrying a key, an ExperimentId handler and an extras map. Each is set
 * by a chaining setter, build passes the builder to the event, and package code reads the fields
 * through keyOf, handlerOf and extrasOf.
 */
package com.apptimize;

import java.util.Map;

public abstract class HandlerBuilder<T extends HandlerBuilder<T>>
        extends RequestBuilder<T, HandlerEvent> {
    
    public HandlerBuilder(EventContext context) {
        super(context);
    }
    
    public T setKey(String value) {
        key = value;
        return self();
    }
    
    public T setHandler(ExperimentId value) {
        handler = value;
        return self();
    }

    @SuppressWarnings("unchecked")
    public T setExtras3(Map<String, Object> value) {
        extras2 = value;
        return self();
    }

    @Override
    public HandlerEvent build() {
        return new HandlerEvent(this);
    }

    /**
     * Reports the handler set by setHandler as the cursor, or null if it was never set.
     */
    @Override
    public ExperimentId getCursor() {
        return handler;
    }

    private ExperimentId handler;
    private String key;
    private Map<String, Object> extras2;

    static String keyOf(HandlerBuilder builder) {
        return builder.key;
    }

    static ExperimentId handlerOf(HandlerBuilder builder) {
        return builder.handler;
    }

    static Map extrasOf(HandlerBuilder builder) {
        return builder.extras2;
    }
    
}
