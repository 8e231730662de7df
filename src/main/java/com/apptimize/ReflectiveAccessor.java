package com.apptimize;

import java.lang.reflect.Method;

/**
 * ReflectiveAccessor gives a unified interface for setting
 * and getting a value on a target.
 */
public interface ReflectiveAccessor<T,V> {

    /**
     * Returns the method used for this accessor.
     * @return the method used to set or get this accessor.
     */
    public Method getMethod() throws NoSuchMethodException;

    /**
     * Returns the type of the targets this accessor works on.
     */
    public Class<V> getValueType();

    /**
     * Set a value on the specified target.
     * @param target the target whose value will be set.
     * @param value the value being set
     */
    public void set(final V target, final T value);

    /**
     * Return a value on the given target.
     * @param target the target
     * @return the value represented by this accessor.
     */
    public T get(final V target);

}
