package com.apptimize;

import android.app.Activity;

/**
 * Replays the lifecycle of an activity that was already in front when the tracker was created.
 */
class ResumeReplayTask extends Tally {
    final LifecycleTracker tracker;
    final LifecycleTracker.LifecycleCallbacks callbacks;
    final Activity activity;

    ResumeReplayTask(LifecycleTracker tracker, LifecycleTracker.LifecycleCallbacks callbacks, Activity activity) {
        this.tracker = tracker;
        this.callbacks = callbacks;
        this.activity = activity;
    }

    @Override
    public void run() {
        callbacks.onActivityCreated(activity, null);
        callbacks.onActivityStarted(activity);
        callbacks.onActivityResumed(activity);
    }
}
