/*
 * For a tracked activity, updates the state tracker from that activity's state snapshot and
 * attaches that state. When ViewHost.state is not 0, or the activity is untracked, it enters
 * bypass and attaches with the default state and no state object.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeListener extends ActivityCallback {
    final ViewHost host;

    ActivityResumeListener(final ViewHost host) {
        super();
        this.host = host;
    }

    @Override
    public void onActivity(final Activity activity) {
        if (this.host.isTracked(activity)) {
            HookRegistry.exitBypass();
            this.host.stateTracker.update(this.host.stateFor(activity).snapshot());
            ViewHost.attach(this.host, this.host.stateFor(activity), ActivityKeys.keyFor(activity));
            if (ViewHost.state == 0) {
                return;
            }
        }
        HookRegistry.enterBypass();
        this.host.stateTracker.update(this.host.defaultStateFor(activity));
        ViewHost.attach(this.host, null, ActivityKeys.keyFor(activity));
    }
}
