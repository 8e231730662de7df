/*
 * A ProcessCallback for an ImageLoader that ignores both success and failure.
 */
package com.apptimize;

class NoOpCallback extends ProcessCallback {
    @Override
    public void onSucceeded() {
    }

    @Override
    public void onFailed() {
    }

    NoOpCallback(ImageLoader owner) {
        outer = owner;
    }

    final ImageLoader outer;
}
