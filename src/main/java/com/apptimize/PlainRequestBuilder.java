package com.apptimize;

public class PlainRequestBuilder extends SimpleRequestBuilder<PlainRequestBuilder> {
    protected PlainRequestBuilder(RequestContext context) {
        super(context);
    }

    @Override
    public PlainRequestBuilder self() {
        return this;
    }
}
