/*
 * An event that carries a name and a map of attributes taken from its builder, and writes both
 * into the event JSON, the attributes as a nested object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class NamedAttributesEvent extends BaseEvent {
    private final String name;
    private final Map<String, Object> attributes;

    public static NamedExtrasBuilder<?> defaultBuilder() {
        return new AttributesBuilder(EventContext.ATTRIBUTES);
    }

    protected NamedAttributesEvent(NamedExtrasBuilder<?> builder) {
        super(builder);
        this.name = NamedExtrasBuilder.nameOf(builder);
        // Copies the builder's extras into a new HashMap and wraps it read-only, so later changes
        // to the builder's map don't reach this event.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(NamedExtrasBuilder.extrasOf(builder)));
    }

    @Override
    protected void populateJson(JSONObject json) throws JSONException {
        json.put("", this.name);
        json.put("", new JSONObject(this.attributes));
    }
}
