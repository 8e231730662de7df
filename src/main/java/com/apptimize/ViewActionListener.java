package com.apptimize;

import android.view.View;

/**
 * This simply adapts a {@link ViewEventCallback} to
 * its corresponding {@link ViewHost}.
 */
class ViewActionListener implements ViewEventCallback {
    final ViewHost host;

    ViewActionListener(ViewHost host) {
        this.host = host;
    }

    @Override
    public void onViewEvent(ValueHolder action, View target) {
        host.handleViewAction(action, target);
    }

    @Override
    public void onEvent(ValueHolder eventValue) {
        host.handleTriggerEventValue(eventValue);
    }
}
