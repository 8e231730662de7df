/*
 * Receives the activity and application events that HookDelegate relays.
 */
package com.apptimize;

import android.app.Activity;

interface HookListener {
    void onActivityEntered(Activity activity);

    void onApplicationEvent();

    void onActivityExited(Activity activity);
}
