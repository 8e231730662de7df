/*
 * A task that, when run, calls notifyForeground on the tracker given to its constructor.
 */
package com.apptimize;

/**
 * Fires after the last activity stopped and the idle delay passed.
 */
class LifecycleFactory extends Tally {
    final ActivityLifecycleTracker tracker;

    LifecycleFactory(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        this.tracker.notifyForeground();
    }
}
