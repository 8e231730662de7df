package com.apptimize;

import android.app.Activity;

class ActivityPauseListener extends ActivityCallback {
    final ViewHost this$0;

    ActivityPauseListener(final ViewHost this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public void onActivity(final Activity activity) {
        ViewHost.onActivityHidden(this.this$0, activity);
    }
}
