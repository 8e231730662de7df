/*
 * An interface with two calls: register an ActivityListener, and query isForeground.
 */
package com.apptimize;

/**
 * Tells whether the app is in the foreground, and whom to tell when that changes.
 */
public interface LifecycleListener {
    void addListener(ActivityListener listener);

    boolean isForeground();
}
