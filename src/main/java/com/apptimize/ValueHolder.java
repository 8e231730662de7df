package com.apptimize;

/**
 * Wraps a value; holders are equal when their wrapped values are equal.
 */

public class ValueHolder {
    private Object value;

    private ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueHolder && this.value.equals(((ValueHolder) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    ValueHolder(Object value, AccessMarker marker) {
        this(value);
    }
}
