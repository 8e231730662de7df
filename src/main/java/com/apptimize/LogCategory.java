/*
 * A constants holder with a private constructor, so it is never instantiated.
 */
package com.apptimize;

/**
 * Log tags shared by several classes.
 */
final class LogCategory {
    static final String GENERAL = "";

    private LogCategory() {
    }
}
