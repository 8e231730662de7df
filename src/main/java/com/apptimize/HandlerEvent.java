/*
 * An analytics event carrying a key, an optional handler id and optional extras, all copied from
 * its builder at construction. defaultBuilder starts a Builder in the HANDLER context.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class HandlerEvent extends BaseEvent {
    private final String key;
    private final ExperimentId handler;
    private final Map<String, Object> extras;

    public static HandlerBuilder<?> defaultBuilder() {
        return new Builder(EventContext.HANDLER);
    }

    @SuppressWarnings("unchecked")
    protected HandlerEvent(HandlerBuilder<?> builder) {
        super(builder);
        this.key = HandlerBuilder.keyOf(builder);
        this.handler = HandlerBuilder.handlerOf(builder);
        this.extras = HandlerBuilder.extrasOf(builder);
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put(KEYS[0], this.key);
        // A missing handler is written as an explicit JSON null. By contrast, a null key is
        // dropped by put, and null extras leave their entry out entirely.
        json.put(KEYS[1], this.handler == null ? JSONObject.NULL : this.handler.getId());
        if (this.extras != null) {
            json.put(KEYS[2], new JSONObject(this.extras));
        }
    }

    private static final String[] KEYS = {"", "", ""};

    /** The concrete HandlerBuilder. */
    static class Builder extends HandlerBuilder<Builder> {
        Builder(EventContext context) {
            super(context);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
