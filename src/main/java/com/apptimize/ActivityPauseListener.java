/*
 * Forwards each activity callback it receives to ViewHost.onActivityHidden, using the host given
 * at construction.
 */
package com.apptimize;

import android.app.Activity;

class ActivityPauseListener extends ActivityCallback {
    final ViewHost host;

    ActivityPauseListener(final ViewHost host) {
        super();
        this.host = host;
    }

    @Override
    public void onActivity(final Activity activity) {
        ViewHost.onActivityHidden(this.host, activity);
    }
}
