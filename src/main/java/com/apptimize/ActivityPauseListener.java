package com.apptimize;

import android.app.Activity;

class ActivityPauseListener extends LifecycleAdapter {
    final OuterLifecycle this$0;

    ActivityPauseListener(final OuterLifecycle this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        OuterLifecycle.access$300(this.this$0, activity);
    }
}
