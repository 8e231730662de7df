/*
 * Each subclass returns its result from get, typed by T.
 */
package com.apptimize;

// A value computed on the SDK thread: get() dispatches a task there and waits for its result.
abstract class ValueProvider<T> {
    public abstract T get();
}
