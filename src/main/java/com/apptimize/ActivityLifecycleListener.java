/*
 * Routes each activity lifecycle event to the shared ViewHost. Creation, state saving and
 * destruction call ViewHost methods directly. Start, resume and pause each build a fresh one-shot
 * listener for the event and hand it the activity. Stop events are ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityCallbacks {
    final ViewHost outer;

    ActivityLifecycleListener(ViewHost outer) {
        this.outer = outer;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        outer.handleActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        new ActivityStartListener(outer).onActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Unlike start and pause, the resume callback receives this listener rather than the
        // ViewHost, and reaches the host through the outer field.
        new ActivityResumeCallback(this).onActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        new ActivityPauseListener(outer).onActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
        outer.handleSaveInstanceState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        outer.handleActivityDestroyed(activity);
    }
}
