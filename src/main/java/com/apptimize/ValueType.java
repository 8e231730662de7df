/*
 * Both directions return the argument unchanged, and the domain and raw classes are the same
 * class, so no conversion or check takes place.
 */
package com.apptimize;

/**
 * The identity converter, for values whose JSON type is the view's type.
 *
 * @param <T> the value type
 */
class ValueType<T> implements TypeAdapter<T, T> {
    private final Class<T> type;

    private ValueType(Class<T> type) {
        this.type = type;
    }

    static <T> ValueType<T> of(Class<T> type) {
        return new ValueType<T>(type);
    }

    @Override
    public T toDomain(T raw) {
        return raw;
    }

    @Override
    public T toRaw(T domain) {
        return domain;
    }

    @Override
    public Class<T> getDomainClass() {
        return type;
    }

    @Override
    public Class<? extends T> getRawClass() {
        return type;
    }
}
