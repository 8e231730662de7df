/*
 * Registers a single attribute binding for Android CompoundButton views. register hands the
 * collector a ViewBinding named by KEYS[0], in Modes.STANDARD, typed as Boolean and accessed
 * through a reflective boolean property of CompoundButton whose name is KEYS[1]. Both keys are set
 * by the static initializer, which the language runs before any static method of the class, so
 * register always sees them filled.
 */
package com.apptimize;

import android.widget.CompoundButton;

public class CompoundButtonBinding {
    private static final String[] KEYS = new String[2];

    public static void register(AttributeCollector collector) {
        collector.addBinding(ViewBinding.create(KEYS[0], Modes.STANDARD, ValueType.of(Boolean.class), ReflectionHelper.property(CompoundButton.class, boolean.class, KEYS[1])));
    }

    static {
        KEYS[0] = decode("");
        KEYS[1] = decode("");
    }

    /** Decodes an XOR-obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five keys chosen by its index modulo 5, so the key
        // pattern repeats every five characters; the result is interned, so equal constants share
        // one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
