/*
 * fetch hands each download to the executor. The task skips the network when the monitor reports
 * offline; otherwise it downloads the whole body, stores the bytes in the disk cache and decodes
 * them. When offline or on an IOException, the writer still receives the URI, with a null bitmap.
 * loadCached decodes from the same disk cache without any network access.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Downloads images over http(s) and reads them back from the disk cache.
 */
class ImageFetcher {
    private static final String TAG = ImageFetcher.class.getSimpleName();
    private static final String[] STRINGS = {"", ""};

    final BitmapWriter writer;
    final Context context;
    final ExecutorService executor;
    final ConnectivityMonitor connectivityMonitor;
    final ImageLoader.ImageDiskCache diskCache;

    ImageFetcher(BitmapWriter writer, Context context, ExecutorService executor,
                 ConnectivityMonitor connectivityMonitor, ImageLoader.ImageDiskCache diskCache) {
        this.writer = writer;
        this.context = context;
        this.executor = executor;
        this.connectivityMonitor = connectivityMonitor;
        this.diskCache = diskCache;
    }

    void fetch(final URI uri) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (connectivityMonitor.isOffline()) {
                    ApptimizeLogger.debug(TAG, STRINGS[0] + uri);
                } else {
                    try {
                        byte[] bytes = download(uri);
                        // The raw bytes are cached before decoding, so they are kept even if
                        // BitmapFactory cannot decode them and returns null.
                        diskCache.store(uri, bytes);
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (IOException e) {
                        ApptimizeLogger.warningWithThrowable(TAG, STRINGS[1] + uri, e);
                    }
                }
                writer.write(uri, bitmap);
            }
        });
    }

    // Decodes the image from the disk cache; null when it is not there.
    Bitmap loadCached(URI uri) {
        byte[] bytes = diskCache.load(uri);
        // Cached bytes that are not a decodable image also give null.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] download(URI uri) throws IOException {
        // The URI must be http or https, because the connection is cast to HttpURLConnection. An
        // error status surfaces as an IOException from getInputStream.
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads in 8192-byte chunks until end of stream; for example, a 20000-byte body
                // arrives as 8192, 8192 and 3616 bytes.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
