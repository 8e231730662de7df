/*
 * Concrete SimpleRequestBuilder whose self() returns this, so chained setters return
 * PlainRequestBuilder.
 */
package com.apptimize;

public class PlainRequestBuilder extends SimpleRequestBuilder<PlainRequestBuilder> {
    protected PlainRequestBuilder(EventContext context) {
        super(context);
    }

    @Override
    public PlainRequestBuilder self() {
        return this;
    }
}
