/*
 * Static helper that turns an activity into a lookup key by way of its window, and cannot be
 * instantiated.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;
import android.view.Window;

final class ActivityKeys {

    private ActivityKeys() {
    }

    /**
     * The root view of the activity's window, which keys the views shown over that activity.
     */
    static View keyFor(Activity activity) {
        Window window = activity.getWindow();
        // An activity without a window yields a null key, so callers must handle that case.
        if (window == null) {
            return null;
        }
        return window.getDecorView();
    }
}
