/*
 * Models an AdapterView as a node in a view tree. Its children are the adapter's currently
 * attached child views that the factory accepts, each indexed by adapter position. It reports one
 * clickable action when the view is clickable. The view is held weakly, so once it is garbage
 * collected the node has no children.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * ViewNode for visiting AdapterViews.
 */
public class AdapterViewNode extends ViewNode {
    /**
     * Weak so the node never keeps the view alive; get() returns null after collection, and
     * collectChildren then returns an empty list.
     */
    private final WeakReference<AdapterView> adapterViewRef;
    private final ViewNodeFactory factory;

    public AdapterViewNode(AdapterView view, Node parent, Integer index, ViewNodeFactory factory) {
        super(view, parent, index, factory);
        adapterViewRef = new WeakReference<>(view);
        this.factory = factory;
    }

    @Override
    protected List<ServiceCallbacks> collectChildren() {
        // collect nodes for the matching visible children
        final List<ServiceCallbacks> result = new ArrayList<>();
        AdapterView view = adapterViewRef.get();

        if (view != null) {
            int count = view.getChildCount();
            for (int i = 0; i < count; ++i) {
                if (factory.canCreate(view.getChildAt(i))) {
                    View child = view.getChildAt(i);
                    // getPositionForView gives the adapter position, not the child slot. If the
                    // list is scrolled so that child 0 shows item 12, that child's node gets index
                    // 12.
                    result.add(factory.create(child, this, view.getPositionForView(child)));
                }
            }
        }

        return result;
    }

    private static final String elementName = decode("");

    /**
     * Each character is XORed with a key picked by its index modulo 5, so the five keys repeat
     * every five characters; for example, index 7 uses the key for case 2. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected JSONArray getClickableActions(View view) {
        final JSONArray result = new JSONArray();
        // Non-clickable views yield an empty array rather than null.
        if (view.isClickable()) {
            result.put(elementName);
        }
        return result;
    }
}
