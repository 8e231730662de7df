package com.apptimize;

import java.util.HashSet;

/**
 * The record kinds whose values are images.
 */
class SchemeSet extends HashSet<String> {
    private static final String[] KINDS = {"", ""};

    SchemeSet() {
        for (String kind : KINDS) {
            add(kind);
        }
    }
}
