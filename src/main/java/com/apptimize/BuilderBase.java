/*
 * Request builder base whose build() passes the builder itself to a new BasicEvent.
 */
package com.apptimize;

public abstract class BuilderBase<T extends BuilderBase<T>>
        extends RequestBuilder<T, BasicEvent> {
    
    public BuilderBase(EventContext context) {
        super(context);
    }

    @Override
    public BasicEvent build() {
        return new BasicEvent(this);
    }
    
}
