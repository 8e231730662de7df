/*
 * Activity callback that, for each Activity it receives, calls ViewHost.onActivityShown with that
 * activity and the listener's outer object.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeCallback extends ActivityCallback {

    ActivityResumeCallback(ActivityLifecycleListener outer) {
        super();
        this.outer = outer;
    }

    private final ActivityLifecycleListener outer;

    @Override
    public void onActivity(Activity activity) {
        ViewHost.onActivityShown(outer.outer, activity);
    }

}
