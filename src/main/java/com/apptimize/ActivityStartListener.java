package com.apptimize;

import android.app.Activity;

class ActivityStartListener extends LifecycleAdapter {
    final OuterLifecycle this$0;

    ActivityStartListener(final OuterLifecycle outerLifecycle) {
        super();
        this.this$0 = outerLifecycle;
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        OuterLifecycle.access$100(this.this$0, activity);
    }
}
