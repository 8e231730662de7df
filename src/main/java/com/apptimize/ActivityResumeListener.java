package com.apptimize;

import android.app.Activity;

class ActivityResumeListener extends ActivityCallback {
    final ViewHost this$0;

    ActivityResumeListener(final ViewHost outerResume) {
        super();
        this.this$0 = outerResume;
    }

    @Override
    public void onActivity(final Activity activity) {
        if (this.this$0.isTracked(activity)) {
            HookRegistry.exitBypass();
            this.this$0.stateTracker.update(this.this$0.stateFor(activity).snapshot());
            ViewHost.attach(this.this$0, this.this$0.stateFor(activity), ActivityKeys.keyFor(activity));
            if (ViewHost.state == 0) {
                return;
            }
        }
        HookRegistry.enterBypass();
        this.this$0.stateTracker.update(this.this$0.defaultStateFor(activity));
        ViewHost.attach(this.this$0, null, ActivityKeys.keyFor(activity));
    }
}
