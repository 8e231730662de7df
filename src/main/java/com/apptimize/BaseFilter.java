/*
 * Keeps a stack of values for one node type while the config tree is walked; nodes of any other
 * type leave the stack untouched, and matches is only ever called with an instance of type.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * A scoped value of the config visitor pipeline: entering a node of type T pushes the value
 * computed for it, leaving the node pops it, and nested nodes see the innermost value.
 */
abstract class BaseFilter<T, R> {
    private final Class<T> type;
    private final R defaultValue;
    private final List<R> values = new ArrayList<R>();

    protected BaseFilter(Class<T> type, R defaultValue) {
        this.type = type;
        this.defaultValue = defaultValue;
    }

    protected abstract R matches(T node);

    /** The value of the innermost entered node, or the default value outside of any. */
    R getValue() {
        // Example with default false: entering an outer T node that yields true and a nested T
        // node that yields false gives false; after leaving the nested node it is true again, and
        // after both it is the default.
        return values.isEmpty() ? defaultValue : values.get(values.size() - 1);
    }

    void enter(Object node) {
        if (type.isInstance(node)) {
            values.add(matches(type.cast(node)));
        }
    }

    void exit(Object node) {
        // An exit with nothing pushed is ignored rather than failing.
        if (type.isInstance(node) && !values.isEmpty()) {
            values.remove(values.size() - 1);
        }
    }
}
