/*
 * Subclasses supply both outcomes; neither method takes arguments, so any detail must live in the
 * subclass.
 */
package com.apptimize;

/**
 * Completion callback of a {@link CheckHandler} check: exactly one of the two is called.
 */
public abstract class ProcessCallback {
    public abstract void onSucceeded();

    public abstract void onFailed();
}
