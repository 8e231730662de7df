/*
 * Holds only TAG, the class's simple name, and the private constructor prevents instances.
 */
package com.apptimize;

/**
 * The hooks on the stack-trace getters; StackTraceFilter hides the hook frames from their results.
 */
final class StackTraceHooks {
    static final String TAG = StackTraceHooks.class.getSimpleName();

    private StackTraceHooks() {
    }
}
