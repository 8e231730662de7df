/*
 * Wraps an ActivityListener so that its session-start and activity-visible events are dropped once
 * the SdkStateCache reports enabled, while a null guard lets every event through. When a forwarded
 * event leaves the guard enabled, Apptimize.onSdkStateEnabled is called, so that notice fires only
 * on a change from not enabled to enabled across a delegated call.
 */
package com.apptimize;

import android.app.Activity;

class GuardedLifecycleCallback implements ActivityListener {
    private final SdkStateCache guard;
    private final ActivityListener delegate;

    public GuardedLifecycleCallback(SdkStateCache guard, ActivityListener delegate) {
        this.guard = guard;
        this.delegate = delegate;
    }

    @Override
    public void onSessionStart() {
        if (guard != null && guard.isEnabled())
            return;
        delegate.onSessionStart();
        if (guard != null && guard.isEnabled())
            Apptimize.onSdkStateEnabled();
    }

    @Override
    public void onActivityVisible(Activity activity) {
        if (guard != null && guard.isEnabled())
            return;
        delegate.onActivityVisible(activity);
        if (guard != null && guard.isEnabled())
            Apptimize.onSdkStateEnabled();
    }
}
