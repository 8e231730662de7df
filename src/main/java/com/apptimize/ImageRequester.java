/*
 * isAvailable reports whether the connection can take requests, and request sends one for a URI.
 */
package com.apptimize;

import java.net.URI;

/**
 * The live connection through which images are requested; the answer comes to {@link ImageLoader#handleImageJson}.
 */
public interface ImageRequester {
    boolean isAvailable();

    void request(URI uri);
}
