/*
 * View node that keeps its index in this class instead of handing it to the superclass, which
 * receives null. describeView builds the view's property map from the view class, a fixed tag key
 * and this index. Every index change, including the first in the constructor, is followed by
 * stop().
 */
package com.apptimize;

import android.view.View;

/**
 * ViewNode with a child index.
 */
public class IndexedViewNode extends ViewNode {
    private Integer index;

    public IndexedViewNode(View view, Node parent, Integer index, ViewNodeFactory factory) {
        super(view, parent, null, factory);
        this.index = index;
        stop();
    }

    public void setIndex(Integer index) {
        this.index = index;
        stop();
    }

    private static final String tagKey = decode("");

    private static String decode(String encoded) {
        // Each character is XORed with a key selected by index modulo 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected PropertyMap describeView(View view) {
        // index may be null if the constructor or setIndex received null, and it is passed on as
        // is.
        return AttributeLookup.create(view.getClass(), tagKey, index);
    }
}
