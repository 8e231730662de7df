/*
 * Returns the value as a plain Object, so callers must cast it.
 */
package com.apptimize;

/**
 * Looks up the current value of a view property by name.
 */
public interface ValueSource {
    Object getValue(String property);
}
