package com.apptimize;

import android.app.Activity;

/**
 * Callback for session and activity visibility changes.
 */
public interface ActivityListener {

    /**
     * Called when a session starts.
     */
    void onSessionStart();

    /**
     * Called when the first activity becomes visible.
     *
     * @param activity The activity that became visible.
     */
    void onActivityVisible(Activity activity);
}
