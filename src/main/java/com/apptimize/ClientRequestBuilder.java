/*
 * Concrete subclass of NamedBuilder whose self() returns this, so inherited chained setters yield
 * a ClientRequestBuilder.
 */
package com.apptimize;

class ClientRequestBuilder extends NamedBuilder<ClientRequestBuilder> {
    protected ClientRequestBuilder(final EventContext context) {
        super(context);
    }

    @Override
    protected ClientRequestBuilder self() {
        return this;
    }
}
