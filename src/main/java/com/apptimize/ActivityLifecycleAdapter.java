/*
 * Forwards activity lifecycle callbacks and hook notifications to one ActivityLifecycleTracker,
 * and acts on only three of them. Creation is reported to the tracker as a start. Destruction and
 * exit are both reported as stops. The remaining callbacks do nothing.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityCallbacks, HookListener {
    final ActivityLifecycleTracker tracker;

    ActivityLifecycleAdapter(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Creation, not onActivityStarted, is the point at which the tracker hears that an
        // activity started, through its static method with the tracker passed explicitly.
        ActivityLifecycleTracker.onActivityStarted(tracker, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityEntered(Activity activity) {
    }

    @Override
    public void onApplicationEvent() {
    }

    @Override
    public void onActivityExited(Activity activity) {
        // An exit seen through the hook produces the same stop call as destruction does.
        tracker.onActivityStopped(activity);
    }
}
