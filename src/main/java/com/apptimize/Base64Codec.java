/*
 * Base64 helper. It builds the standard and URL-safe alphabets and their 128-entry reverse tables
 * when the class loads, encodes one group of 1 to 3 bytes at a time with encode3to4, and decodes
 * either a single quad with decodeQuad or a whole string with decode, which feeds quads to
 * decodeQuad. The URL_SAFE option bit chooses the table pair, while decode always uses the
 * standard one. Bad input ends in an IOException from decode and an IllegalArgumentException from
 * decodeQuad.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base 64 encoding and decoding of 3-byte groups (the public-domain Base64 algorithm).
 * Base64OutputStream streams through it.
 */
final class Base64Codec {
    /** The option bit that selects the URL- and filename-safe alphabet. */
    static final int URL_SAFE = 16;

    private static final byte EQUALS_SIGN = (byte) '=';
    private static final byte WHITE_SPACE = -5;
    private static final byte EQUALS_SIGN_MARK = -1;
    /**
     * All three markers are negative, so decodeQuad's check for values below 0 rejects white
     * space, '=' and invalid bytes alike, while real digits are 0 to 63.
     */
    private static final byte INVALID = -9;

    private static final byte[] STANDARD_ALPHABET = alphabet((byte) '+', (byte) '/');
    private static final byte[] URL_SAFE_ALPHABET = alphabet((byte) '-', (byte) '_');
    private static final byte[] STANDARD_DECODABET = decodabet(STANDARD_ALPHABET);
    private static final byte[] URL_SAFE_DECODABET = decodabet(URL_SAFE_ALPHABET);

    private Base64Codec() {
    }

    /**
     * Index order is A to Z, a to z, 0 to 9, then the two given characters; for example, index 26
     * is 'a' and index 52 is '0'.
     */
    private static byte[] alphabet(byte char62, byte char63) {
        byte[] alphabet = new byte[64];
        for (int i = 0; i < 26; i++) {
            alphabet[i] = (byte) ('A' + i);
            alphabet[26 + i] = (byte) ('a' + i);
        }
        for (int i = 0; i < 10; i++) {
            alphabet[52 + i] = (byte) ('0' + i);
        }
        alphabet[62] = char62;
        alphabet[63] = char63;
        return alphabet;
    }

    private static byte[] decodabet(byte[] alphabet) {
        // The 128 entries cover ASCII, and callers mask each byte with 0x7f before indexing.
        byte[] decodabet = new byte[128];
        java.util.Arrays.fill(decodabet, INVALID);
        decodabet['\t'] = WHITE_SPACE;
        decodabet['\n'] = WHITE_SPACE;
        decodabet['\r'] = WHITE_SPACE;
        decodabet[' '] = WHITE_SPACE;
        decodabet[EQUALS_SIGN] = EQUALS_SIGN_MARK;
        for (int i = 0; i < alphabet.length; i++) {
            // The alphabet is written last, and none of its characters is white space or '=', so
            // no marker is overwritten.
            decodabet[alphabet[i]] = (byte) i;
        }
        return decodabet;
    }

    private static byte[] encodeAlphabetFor(int options) {
        return (options & URL_SAFE) != 0 ? URL_SAFE_ALPHABET : STANDARD_ALPHABET;
    }

    /**
     * The decoding table for the options: the value of each character, -5 for white space, -1 for '='
     * and -9 for any other character.
     */
    static byte[] alphabetFor(int options) {
        return (options & URL_SAFE) != 0 ? URL_SAFE_DECODABET : STANDARD_DECODABET;
    }

    /**
     * Encodes the first numSigBytes (1 to 3) of threeBytes into the four bytes of b4, padding with '='.
     */
    static byte[] encode3to4(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        byte[] alphabet = encodeAlphabetFor(options);
        // Shifting each byte to the top and then unsigned-shifting it down drops the sign, so byte
        // 0xFF lands as 0xFF and not as a negative int. For example, 'M','a','n' gives 0x4D616E,
        // whose 6-bit groups 19, 22, 5 and 46 map to "TWFu".
        int inBuff = (numSigBytes > 0 ? ((threeBytes[0] << 24) >>> 8) : 0)
                | (numSigBytes > 1 ? ((threeBytes[1] << 24) >>> 16) : 0)
                | (numSigBytes > 2 ? ((threeBytes[2] << 24) >>> 24) : 0);
        // inBuff never uses more than 24 bits, so shifting right by 18 already stays within 0 to
        // 63 without a mask.
        b4[0] = alphabet[inBuff >>> 18];
        b4[1] = alphabet[(inBuff >>> 12) & 0x3f];
        // With a single significant byte, such as 'M', only two characters are real and the output
        // is "TQ==".
        b4[2] = numSigBytes > 1 ? alphabet[(inBuff >>> 6) & 0x3f] : EQUALS_SIGN;
        b4[3] = numSigBytes > 2 ? alphabet[inBuff & 0x3f] : EQUALS_SIGN;
        return b4;
    }

    /**
     * Decodes Base64 text, skipping white space.
     */
    static byte[] decode(String text) throws IOException {
        // Any character outside ASCII becomes '?', which the table marks invalid, so it ends in an
        // IOException.
        byte[] source = text.getBytes(StandardCharsets.US_ASCII);
        byte[] decodabet = alphabetFor(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length * 3 / 4);
        byte[] quad = new byte[4];
        byte[] three = new byte[3];
        int quadLength = 0;
        for (byte b : source) {
            // Masking keeps the index inside the 128-entry table.
            byte value = decodabet[b & 0x7f];
            if (b < 0 || value == INVALID) {
                throw new IOException();
            }
            if (value == WHITE_SPACE) {
                continue;
            }
            // The raw character is stored, and decodeQuad looks it up again.
            quad[quadLength++] = b;
            if (quadLength == 4) {
                try {
                    out.write(three, 0, decodeQuad(quad, 0, three, 0, 0));
                } catch (IllegalArgumentException e) {
                    throw new IOException(e);
                }
                quadLength = 0;
                // A full quad that ends in '=' stops decoding, and any text after it is ignored.
                if (b == EQUALS_SIGN) {
                    break;
                }
            }
        }
        // Characters left over without forming a full quad, such as "TWF" with no padding, give an
        // IOException, while empty text gives an empty array.
        if (quadLength != 0) {
            throw new IOException();
        }
        return out.toByteArray();
    }

    /**
     * Decodes four Base64 bytes at src[srcOff] into dest[destOff] and returns the number of bytes
     * written: 1 or 2 when the quad ends with padding, else 3.
     */
    static int decodeQuad(byte[] src, int srcOff, byte[] dest, int destOff, int options) {
        byte[] decodabet = alphabetFor(options);
        int b0 = decodabet[src[srcOff] & 0x7f];
        int b1 = decodabet[src[srcOff + 1] & 0x7f];
        if (b0 < 0 || b1 < 0) {
            throw new IllegalArgumentException();
        }
        // A '=' in third place yields one byte. For example, "TQ==" gives b0 19 and b1 16, and
        // (19<<2)|(16>>>4) is 76|1, which is 77, 'M'.
        if (src[srcOff + 2] == EQUALS_SIGN) {
            dest[destOff] = (byte) ((b0 << 2) | (b1 >>> 4));
            return 1;
        }
        int b2 = decodabet[src[srcOff + 2] & 0x7f];
        if (b2 < 0) {
            throw new IllegalArgumentException();
        }
        if (src[srcOff + 3] == EQUALS_SIGN) {
            // A '=' in fourth place yields two bytes, taken from the top 16 of the 18 bits.
            int outBuff = (b0 << 18) | (b1 << 12) | (b2 << 6);
            dest[destOff] = (byte) (outBuff >>> 16);
            dest[destOff + 1] = (byte) (outBuff >>> 8);
            return 2;
        }
        int b3 = decodabet[src[srcOff + 3] & 0x7f];
        if (b3 < 0) {
            throw new IllegalArgumentException();
        }
        // Four digits make 24 bits that are split into three bytes; for example, "TWFu" gives
        // 0x4D616E, which is 'M','a','n'.
        int outBuff = (b0 << 18) | (b1 << 12) | (b2 << 6) | b3;
        dest[destOff] = (byte) (outBuff >> 16);
        dest[destOff + 1] = (byte) (outBuff >> 8);
        dest[destOff + 2] = (byte) outBuff;
        return 3;
    }
}
