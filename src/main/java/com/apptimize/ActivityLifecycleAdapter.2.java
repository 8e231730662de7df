package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements LifecycleListener {

    @Override
    public void onActivityEntered(Activity activity) {
    }

    @Override
    public void onApplicationEvent() {
    }

    @Override
    public void onActivityExited(Activity activity) {
        outer.refresh();
    }

    ActivityLifecycleAdapter(LifecycleMonitor owner) {
        outer = owner;
    }

    final LifecycleMonitor outer;
}
