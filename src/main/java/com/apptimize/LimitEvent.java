/*
 * An event carrying one integer limit: defaultBuilder starts a Builder in the LIMIT context, the
 * constructor reads the limit out of the builder, and populateJson writes it under KEYS[0].
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class LimitEvent extends BaseEvent {
    private final int limit;

    public static LimitRequestBuilder<?> defaultBuilder() {
        return new Builder(EventContext.LIMIT);
    }

    protected LimitEvent(LimitRequestBuilder<?> builder) {
        super(builder);
        this.limit = LimitRequestBuilder.limitOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put(KEYS[0], this.limit);
    }

    private static final String[] KEYS = {""};

    /** The concrete LimitRequestBuilder. */
    static class Builder extends LimitRequestBuilder<Builder> {
        Builder(EventContext context) {
            super(context);
        }

        /**
         * Returning this with the concrete Builder type lets the inherited LimitRequestBuilder
         * setters chain without casts.
         */
        @Override
        protected Builder self() {
            return this;
        }
    }
}
