/*
 * Builder for LabelEvent holding one name, set by the chaining setName and read by package code
 * through nameOf; it stays null until set.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>>
        extends RequestBuilder<T, LabelEvent> {
    
    public NamedBuilder(EventContext context) {
        super(context);
    }
    
    public T setName(String value) {
        name = value;
        return self();
    }
    
    @Override
    public LabelEvent build() {
        return new LabelEvent(this);
    }

    private String name;

    static String nameOf(NamedBuilder builder) {
        return builder.name;
    }
    
}
