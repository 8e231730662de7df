/*
 * When run, calls ImageLoader.finishLoad for the stored loader and URI with a null bitmap
 * argument, so that load ends with no image.
 */
package com.apptimize;

import java.net.URI;

/**
 * Ends an image request that the live connection did not answer in time.
 */
class FetchTimeoutTask extends Tally {
    final ImageLoader loader;
    final URI uri;

    FetchTimeoutTask(ImageLoader loader, URI uri) {
        this.loader = loader;
        this.uri = uri;
    }

    @Override
    public void run() {
        ImageLoader.finishLoad(loader, uri, null);
    }
}
