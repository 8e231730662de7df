/*
 * Declares a single no-argument method that returns a value of type T.
 */
package com.apptimize;

public interface Supplier<T> {
    T get();
}
