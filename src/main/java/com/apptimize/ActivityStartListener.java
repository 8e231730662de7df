/*
 * Forwards each activity callback it receives to ViewHost.onActivityShown, using the host given at
 * construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityStartListener extends ActivityCallback {
    final ViewHost host;

    ActivityStartListener(final ViewHost host) {
        super();
        this.host = host;
    }

    @Override
    public void onActivity(final Activity activity) {
        ViewHost.onActivityShown(this.host, activity);
    }
}
