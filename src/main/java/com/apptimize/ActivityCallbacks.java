/*
 * Declares one callback per activity lifecycle stage. Each receives the affected Activity:
 * created, destroyed, paused, resumed, save-state, started and stopped.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityCallbacks
{
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivitySaveInstanceState(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityStopped(Activity activity);
}
