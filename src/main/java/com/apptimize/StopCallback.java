package com.apptimize;

/**
 * Callback that passes {@code false} to its {@link ViewHost} when completed.
 */
class StopCallback implements CompletionListener {

    final ViewHost viewHost;

    StopCallback(ViewHost viewHost) {
        this.viewHost = viewHost;
    }

    @Override
    public void onComplete() {
        viewHost.setStarted(false);
    }

}
