/*
 * Reads a stream to its end into one byte array, 4096 bytes at a time; the caller owns and closes
 * the stream.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtils {

    private StreamUtils() {
    }

    static byte[] readFully(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read may fill only part of the buffer, so only count bytes are copied, and an empty
        // stream gives an empty array.
        while ((count = stream.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
