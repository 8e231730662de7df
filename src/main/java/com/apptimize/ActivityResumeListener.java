package com.apptimize;

import android.app.Activity;

class ActivityResumeListener extends LifecycleAdapter {
    final OuterResume this$0;

    ActivityResumeListener(final OuterResume outerResume) {
        super();
        this.this$0 = outerResume;
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (this.this$0.isTracked(activity)) {
            StrictGuard.exitBypass();
            this.this$0.stateTracker.update(this.this$0.stateFor(activity).snapshot());
            OuterResume.access$1500(this.this$0, this.this$0.stateFor(activity), ActivityKeys.keyFor(activity));
            if (OuterResume.flowMode == 0) {
                return;
            }
        }
        StrictGuard.enterBypass();
        this.this$0.stateTracker.update(this.this$0.defaultStateFor(activity));
        OuterResume.access$1500(this.this$0, null, ActivityKeys.keyFor(activity));
    }
}
