/*
 * Lets other parts register lifecycle callbacks and hook listeners with one shared event source.
 */
package com.apptimize;

/**
 * Source of activity lifecycle events (implemented by {@link LifecycleTracker}).
 */
interface ActivityMonitor {
    void addCallbacks(ActivityCallbacks callbacks);

    void addHookListener(HookListener hookListener);
}
