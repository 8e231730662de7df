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
        outer.handleSaveInstanceState(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        outer.handleActivityDestroyed(activity);
    }
}
