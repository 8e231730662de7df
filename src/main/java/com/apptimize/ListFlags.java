/*
 * Static helpers that read a view's drawn offset and its state bits for the view JSON; the class
 * also carries the static singlePass flag.
 */
package com.apptimize;

import android.graphics.Point;
import android.view.View;

/**
 * View geometry and state helpers for the view JSON; also holds an opaque flag.
 */
class ListFlags {
    static boolean singlePass;

    private ListFlags() {
    }

    // How far the view is drawn from its layout position: its translation less its parent's scroll.
    static Point offsetOf(View view) {
        // Translations are floats and are rounded to whole pixels; e.g. translationX 10.6 with
        // parent scrollX 5 gives x = 11 - 5 = 6.
        int x = Math.round(view.getTranslationX());
        int y = Math.round(view.getTranslationY());
        // The parent's scroll is subtracted only when the parent is a View, so a view whose parent
        // is not a View gets just its translation.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            x -= parent.getScrollX();
            y -= parent.getScrollY();
        }
        return new Point(x, y);
    }

    // The view's state as a bit mask: shown, enabled, focused, selected, pressed, clickable.
    static Object flagsOf(View view) {
        // Each state sets its own bit, so the flags combine; e.g. shown, enabled and clickable
        // give 1 + 2 + 32 = 35, returned boxed as an Integer.
        int flags = 0;
        if (view.isShown()) {
            flags |= 1;
        }
        if (view.isEnabled()) {
            flags |= 2;
        }
        if (view.isFocused()) {
            flags |= 4;
        }
        if (view.isSelected()) {
            flags |= 8;
        }
        if (view.isPressed()) {
            flags |= 16;
        }
        if (view.isClickable()) {
            flags |= 32;
        }
        return flags;
    }
}
