/*
 * Names the two storage environments and carries four static switches, all false until set.
 */
package com.apptimize;

// The storage environment: each one has its own event database.
enum Environment {
    DEFAULT,
    ALTERNATE;

    // Opaque debug flags.
    static boolean includeViewStrings;
    static boolean methodHooksEnabled;
    static boolean usesSdkStorage;
    static boolean verbose;
}
