/*
 * Builds a map of log fields for a checksum mismatch. The constructor fills it with a fixed marker
 * value, the process name and the two checksums read from the owning task's outer object. Field
 * keys come from a static table built once at class load.
 */
package com.apptimize;

import java.util.HashMap;

class ChecksumLogFields extends HashMap<String, Object> {
    final ChecksumMismatchLogTask owner;
    final String processName;

    /**
     * Positions matter here: index 1 is used as a value, not a key, while indexes 0, 2, 3 and 4
     * name the fields.
     */
    private final static String[] keys = new String[5];

    static {
        int n = 0;
        keys[n++] = decode("");
        keys[n++] = decode("");
        keys[n++] = decode("");
        keys[n++] = decode("");
        keys[n++] = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Same XOR scheme as elsewhere: the key depends on the character index modulo 5, and the
        // result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ChecksumLogFields(ChecksumMismatchLogTask owner, String processName) {
        this.owner = owner;
        this.processName = processName;

        put(keys[3], keys[1]);
        // HashMap accepts null values, so a null process name is stored as is.
        put(keys[4], processName);

        put(keys[2], owner.outer.msgChecksum);
        put(keys[0], owner.outer.myChecksum);
    }
}
