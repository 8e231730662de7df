/*
 * Adds a name to the common request fields and builds a NamedEvent from itself; nameOf reads it,
 * and it is null when setName was never called.
 */
package com.apptimize;

public abstract class NamedRequestBuilder<T extends NamedRequestBuilder<T>> extends RequestBuilder<T, NamedEvent> {
    private String name;

    public NamedRequestBuilder(EventContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    @Override
    public NamedEvent build() {
        return new NamedEvent(this);
    }

    static String nameOf(NamedRequestBuilder builder) {
        return builder.name;
    }
}
