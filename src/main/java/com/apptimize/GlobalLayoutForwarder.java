/*
 * Adapts Android's global layout callback into a call on the host's layout handler each time the
 * view tree reports a layout change.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutForwarder implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewHost host;

    GlobalLayoutForwarder(ViewHost host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        host.layoutHandler.onLayoutChanged();
    }
}
