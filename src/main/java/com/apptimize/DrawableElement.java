/*
 * BindingException whose message is a prefix, decoded once at class load, followed by the
 * Drawable's string form.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/**
 * A BindingException whose message names the given Drawable.
 */
public class DrawableElement extends BindingException {
    
    private static final String PREFIX;

    // Decodes the XOR-obfuscated message prefix.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Each character is XORed with one of five fixed keys chosen by its index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        PREFIX = new String(chars).intern();
    }
    
    public DrawableElement(Drawable drawable) {
        // String concatenation turns a null drawable into the text null instead of throwing.
        super(PREFIX + drawable);
    }

}
