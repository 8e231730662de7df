/*
 * Registers two integer view bindings for NumberPicker with the given collector. Each binding is
 * named by an entry from a decoded constant table and uses the default mode, an
 * IntegerNumberConverter and a reflected int property of NumberPicker. The table is filled at
 * class load by XORing each character with a key that cycles every five positions.
 */
package com.apptimize;

import android.widget.NumberPicker;

/**
 * Registers the view bindings for {@link NumberPicker}.
 */
public class NumberPickerBindings {
    private static final String[] strings = new String[]{
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    public static void registerBindings(AttributeCollector bindings) {
        // Binding names and property names pair up by table index: entry 3 goes with entry 1 here,
        // and entry 2 goes with entry 0 below.
        bindings.addBinding(ViewBinding.create(strings[3], Modes.DEFAULT, new IntegerNumberConverter(), ReflectionHelper.property(NumberPicker.class, int.class, strings[1])));

        bindings.addBinding(ViewBinding.create(strings[2], Modes.DEFAULT, new IntegerNumberConverter(), ReflectionHelper.property(NumberPicker.class, int.class, strings[0])));
    }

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
        // intern makes equal decoded constants share one pooled String.
        return new String(cs).intern();
    }

    private static int key(int index) {
        // Index 4 falls to the default branch and index 5 wraps back to case 0.
        switch (index % 5) {
            case 0:
                return 27;
            case 1:
                return 30;
            case 2:
                return 119;
            case 3:
                return 119;
            default:
                return 107;
        }
    }
}
