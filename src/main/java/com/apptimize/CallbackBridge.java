/*
 * Forwards events to an optional app-side analytics integration in two forms, with named or with
 * positional parameters.
 */
package com.apptimize;

import java.util.Map;

/**
 * An optional analytics integration of the app, reached by reflection.
 */
public interface CallbackBridge {
    boolean isEnabled();

    String getName();

    /** Forwards an event with named parameters. */
    void track(String event, Map<String, String> params);

    /** Forwards an event with positional parameters. */
    void record(String event, String[] params);
}
