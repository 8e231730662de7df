/*
 * Abstract JsonRecord base for models that expose a name and a type. Its toString appends a fixed
 * suffix, decoded once at class load, to the JsonRecord string.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class JsonModel extends JsonRecord {
    
    protected JsonModel(JSONObject json) {
        super(json);
    }

    public abstract String getName();

    public abstract String getType();
    
    private static final String SUFFIX;

    // Decodes the XOR-obfuscated suffix.
    static {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, then
        // the result is interned.
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        SUFFIX = new String(chars).intern();
    }
    
    @Override
    public String toString() {
        return super.toString() + SUFFIX;
    }

}
