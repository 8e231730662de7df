/*
 * Builder for NamedAttributesEvent holding a name and an extras map, both set by chaining setters
 * and read by package code through nameOf and extrasOf.
 */
package com.apptimize;

import java.util.Map;

public abstract class NamedExtrasBuilder<T extends NamedExtrasBuilder<T>>
        extends RequestBuilder<T, NamedAttributesEvent> {
    
    public NamedExtrasBuilder(EventContext context) {
        super(context);
    }
    
    public T setName(String value) {
        name = value;
        return self();
    }
    
    @SuppressWarnings("unchecked")
    public T setExtras4(Map<String, Object> value) {
        // Keeps the caller's map reference, so changes made to it later show through extrasOf.
        extras3 = value;
        return self();
    }
    
    @Override
    public NamedAttributesEvent build() {
        return new NamedAttributesEvent(this);
    }

    private String name;
    private Map<String, Object> extras3;

    static String nameOf(NamedExtrasBuilder builder) {
        return builder.name;
    }
    
    static Map extrasOf(NamedExtrasBuilder builder) {
        return builder.extras3;
    }

}
