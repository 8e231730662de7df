package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityCallbacks {
    final ActivityLifecycleTracker tracker;

    private ActivityLifecycleAdapter(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        tracker.notifyActivityVisible(activity);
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
}
