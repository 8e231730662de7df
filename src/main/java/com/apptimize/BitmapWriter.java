package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/**
 * Hands a {@link Bitmap} for a {@link URI} back to its {@link ImageLoader}.
 */
public class BitmapWriter {

    final ImageLoader imageLoader;

    private BitmapWriter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    BitmapWriter(ImageLoader imageLoader, Object marker) {
        this(imageLoader);
    }

    /**
     * Passes the {@link Bitmap} for the given {@link URI} to the {@link ImageLoader}.
     *
     * @param uri URI of the image
     * @param response the {@link Bitmap}
     */
    public void write(URI uri, Bitmap response) {
        ImageLoader.finishLoad(imageLoader, uri, response);
    }

}
