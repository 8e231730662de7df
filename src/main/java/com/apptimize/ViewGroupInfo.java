/*
 * Builds a JSONObject for a ViewGroup holding its child count, horizontal and vertical scroll
 * offsets and clip-children flag, under the four KEYS entries in that order.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The group-specific part of a view node's JSON.
 */
final class ViewGroupInfo {
    private static final String[] KEYS = {"", "", "", ""};

    private ViewGroupInfo() {
    }

    /**
     * The checked JSONException that put can throw leaves this method without a throws clause.
     */
    @SneakyThrows
    static Object describe(ViewGroup group) {
        JSONObject json = new JSONObject();
        json.put(KEYS[0], group.getChildCount());
        json.put(KEYS[1], group.getScrollX());
        json.put(KEYS[2], group.getScrollY());
        json.put(KEYS[3], group.getClipChildren());
        return json;
    }
}
