/*
 * Fills itself at construction with one view's id, visibility code, alpha, enabled and shown
 * flags, plus its text when the view is a TextView.
 */
package com.apptimize;

import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Extra details of one view for the view tree JSON: id, visibility, alpha, enabled state and,
 * for a TextView, its text.
 */
class ViewDetails extends JSONObject {
    private static final String[] KEYS = {"", "", "", "", "", ""};

    final ViewNode outer;

    @SneakyThrows
    ViewDetails(ViewNode outer, View view) {
        this.outer = outer;
        put(KEYS[0], view.getId());
        put(KEYS[1], view.getVisibility());
        // The float alpha is stored as a double.
        put(KEYS[2], (double) view.getAlpha());
        put(KEYS[3], view.isEnabled());
        // isShown is true only when the view and all of its ancestors are visible, unlike the
        // view's own visibility code above.
        put(KEYS[4], view.isShown());
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null text is written as JSONObject.NULL so the key stays present, because put with a
            // Java null removes the key.
            put(KEYS[5], text == null ? JSONObject.NULL : text.toString());
        }
    }
}
