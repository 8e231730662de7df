/*
 * Turns a class into a string key, either on its own or scoped to the current session.
 */
package com.apptimize;

// Builds the string keys under which EventRecorder's helper types are known.
class KeyFormatter {
    private static final String SEPARATOR = "";

    private KeyFormatter() {
    }

    // The key of the type.
    static String formatType(Class<?> type) {
        return type.getName();
    }

    // The key of the type within the current session of the SDK.
    static String format(HookContext context, Class<?> type) {
        // The fully qualified class name, then SEPARATOR, then the session id, so the same class
        // gets a different key in each session.
        return formatType(type) + SEPARATOR + context.getSession().getId();
    }
}
