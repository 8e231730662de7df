/*
 * Concrete NamedRequestBuilder whose self() returns this, so chained setters return
 * ServerRequestBuilder.
 */
package com.apptimize;

class ServerRequestBuilder extends NamedRequestBuilder<ServerRequestBuilder> {
    protected ServerRequestBuilder(final EventContext context) {
        super(context);
    }

    @Override
    protected ServerRequestBuilder self() {
        return this;
    }
}
