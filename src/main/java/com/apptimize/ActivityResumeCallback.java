package com.apptimize;

import android.app.Activity;

class ActivityResumeCallback extends ActivityCallback {

    ActivityResumeCallback(ActivityMonitorListener outer) {
        super();
        this.outer = outer;
    }

    private final ActivityMonitorListener outer;

    @Override
    public void onActivity(Activity activity) {
        ActivityMonitor.access$100(outer.host, activity);
    }

}
