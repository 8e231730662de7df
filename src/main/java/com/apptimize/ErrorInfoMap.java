/*
 * Builds a string-keyed map that describes a JSON failure for one value. At construction it stores
 * the holder's key and the exception's message under two constant keys, and keeps the enclosing
 * settings store, the holder and the exception as fields. The key names come from a static table
 * filled by decode, which XORs each character with a value chosen by its position modulo five.
 */
package com.apptimize;

import java.util.HashMap;

import org.json.JSONException;

class ErrorInfoMap extends HashMap<String, Object> {
    final ReferenceHolder<?> valueInfo;
    final JSONException exception;
    final SettingsStore2 outer;

    ErrorInfoMap(SettingsStore2 outer, ReferenceHolder<?> valueInfo, JSONException exception) {
        this.outer = outer;
        this.valueInfo = valueInfo;
        this.exception = exception;

        // Both puts dereference valueInfo and exception, so neither may be null; the static keys
        // table is already filled here because static initializers run at class load, before any
        // constructor.
        put(keys[0], this.valueInfo.getKey());
        put(keys[1], this.exception.getMessage());
    }

    private static final String[] keys = new String[]{
            decode(""),
            decode("")};

    // Reverses the XOR applied to the string constants
    private static String decode(String str) {
        char[] cs = str.toCharArray();
        int offset = 0;
        // strings of at most one character get their first character transformed up front
        if (cs.length == 1) {
            cs[offset] ^= key(offset);
            offset++;
        }
        while (offset < cs.length) {
            cs[offset] ^= key(offset);
            offset++;
        }
        // intern returns the pooled instance, so equal decoded constants share one String object.
        return new String(cs).intern();
    }

    private static int key(int index) {
        // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and takes
        // the third case.
        switch (index % 5) {
            case 0:
                return 60;
            case 1:
                return 54;
            case 2:
                return 28;
            case 3:
                return 69;
            default:
                return 29;
        }
    }
}
