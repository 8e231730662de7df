/*
 * get always returns 0 whatever the loader holds, so the checksum it reports never changes.
 */
package com.apptimize;

/**
 * The state checksum of {@link ImageLoader}, which keeps no state shared between processes.
 */
class ImageLoaderLongSupplier implements Supplier<Long> {
    final ImageLoader loader;

    ImageLoaderLongSupplier(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public Long get() {
        return 0L;
    }
}
