/*
 * Converts values to canonical UTF-8 bytes and hashes text to lowercase hex. hash runs the bytes
 * through a MessageDigest and falls back to an Adler32 checksum when the algorithm is not
 * available.
 */
package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns values into bytes for checksums and hashes.
 */
final class DataUtils {
    private static final String DIGEST_ALGORITHM = "";

    private DataUtils() {
    }

    /** The UTF-8 bytes of the value's JSON (maps with sorted keys) or string form; empty for null. */
    @SuppressWarnings("unchecked")
    static byte[] toBytes(Object value) {
        if (value == null) {
            return new byte[0];
        }
        String text;
        if (value instanceof Map) {
            // Copying into a TreeMap sorts the top-level keys, so two maps with the same entries
            // give the same bytes whatever their own iteration order.
            text = new JSONObject(new TreeMap<String, Object>((Map<String, Object>) value)).toString();
        } else if (value instanceof Collection) {
            text = new JSONArray((Collection<Object>) value).toString();
        } else {
            text = value.toString();
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static void update(Checksum checksum, byte[] bytes) {
        // Feeds the whole array; an empty array leaves the checksum unchanged.
        checksum.update(bytes, 0, bytes.length);
    }

    /** A hex digest of the text, so that only the digest leaves the device. */
    static String hash(String text) {
        // A null text gives empty bytes, which still produce a digest.
        byte[] bytes = toBytes(text);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance(DIGEST_ALGORITHM).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            Adler32 checksum = new Adler32();
            update(checksum, bytes);
            // The fallback is a 32-bit checksum, so its hex has at most 8 digits and no leading
            // zeros, unlike the digest path.
            return Long.toHexString(checksum.getValue());
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte becomes two hex digits, high nibble first, with leading zeros kept. The
            // masks drop the sign bits, so 0x0a gives "0a" and -1 gives "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
