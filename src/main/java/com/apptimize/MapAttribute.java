/*
 * Attribute whose value is read from the context's flag map under the key given at construction. A
 * missing key is logged as a warning and reported to the error reporter as MISSING_KEY, yet
 * evaluation still returns a result.
 */
package com.apptimize;

import lombok.SneakyThrows;
import org.json.JSONObject;

class MapAttribute extends Attribute {
    private String key;
    private HookContext config;

    public MapAttribute(String key, HookContext config) {
        this.key = key;
        this.config = config;
    }

    @Override
    public Object evaluate(Context2 context) {
        // After a miss the lookup still runs, so the caller gets whatever get returns for the
        // absent key rather than an exception.
        if (!context.getFlags().containsKey(key)) {
            ApptimizeLogger.warning(Condition.TAG, text(0));
            this.config.getErrorReporter().recordEvent(ErrorCategory.MISSING_KEY);
        }
        return context.getFlags().get(key);
    }

    @Override
    @SneakyThrows
    public void writeTo(JSONObject json) {
        // Only the key is written under a fixed field name; the config reference is not
        // serialized.
        json.put(text(1), key);
    }

    /**
     * Nothing to clear: both fields are set once in the constructor and evaluate keeps no state.
     */
    @Override
    public void reset()
    {

    }

    private static final String[] STRINGS;
    private static String text(int index) {
        return STRINGS[index];
    }
    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    /**
     * Recovers each table string by XORing every char with one of five keys picked by position
     * modulo 5.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch(index % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char)(chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
