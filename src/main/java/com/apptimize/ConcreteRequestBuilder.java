/*
 * Concrete BuilderBase subclass; self() returns this so inherited fluent calls keep the
 * ConcreteRequestBuilder type.
 */
package com.apptimize;

public class ConcreteRequestBuilder extends BuilderBase<ConcreteRequestBuilder> {
    protected ConcreteRequestBuilder(final EventContext context) {
        super(context);
    }

    @Override
    public ConcreteRequestBuilder self() {
        return this;
    }
}
