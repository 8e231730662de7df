/*
 * Fills three properties from an exception: its class name, its message, which may be null, and
 * its stack trace as text.
 */
package com.apptimize;

import java.util.HashMap;

/**
 * Properties of an error event caused by an exception.
 */
class ExceptionDetails extends HashMap<String, Object> {
    private static final String[] keys = {"", "", ""};

    final EventRecorder outer;

    ExceptionDetails(EventRecorder outer, Exception e) {
        this.outer = outer;
        put(keys[0], e.getClass().getName());
        put(keys[1], e.getMessage());
        put(keys[2], Utils.stackTraceToString(e));
    }
}
