/*
 * Resolves a property name to a downloaded set of values: the name selects a URL template, the
 * template is filled from the context's extras and version, and the resulting URL keys the
 * context's groups.
 */
package com.apptimize;

import org.json.JSONObject;

import lombok.SneakyThrows;

// A remote set of values: the property names a URL template in the context's
// properties; the set downloaded from the resolved URL is kept in the context's groups.
class PropertyValue extends Attribute {
    final String property;

    PropertyValue(String property) {
        this.property = property;
    }

    @Override
    public Object evaluate(Context2 context) {
        Object template = context.getContext().getProperties().get(property);
        // An unknown property gives null, so the condition sees a missing operand.
        if (template == null) {
            return null;
        }
        // The template must be a String, since it is cast; a URL that cannot be built gives null
        // without consulting the groups.
        String url = Condition.buildUrl((String) template, context.getExtras(), context.getVersion());
        return url == null ? null : context.getGroups().get(url);
    }

    @Override
    @SneakyThrows
    public void writeTo(JSONObject json) {
        json.put(KEY, property);
    }

    /**
     * Nothing is cached here; each evaluation reads the context afresh.
     */
    @Override
    public void reset() {
    }

    private static final String KEY = "";
}
