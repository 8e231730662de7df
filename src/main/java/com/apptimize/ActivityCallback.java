/*
 * Subclasses put their work in onActivity, and the package-private constructor keeps all
 * subclasses inside this package.
 */
package com.apptimize;

import android.app.Activity;

/**
 * A job that waits for an activity and then runs with it.
 */
abstract class ActivityCallback {

    ActivityCallback() {
        super();
    }

    public abstract void onActivity(Activity activity);
}
