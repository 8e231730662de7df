package com.apptimize;

import android.app.Activity;

class ActivityStartListener extends ActivityCallback {
    final ViewHost this$0;

    ActivityStartListener(final ViewHost outerLifecycle) {
        super();
        this.this$0 = outerLifecycle;
    }

    @Override
    public void onActivity(final Activity activity) {
        ViewHost.onActivityShown(this.this$0, activity);
    }
}
