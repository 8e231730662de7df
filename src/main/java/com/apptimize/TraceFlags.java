/*
 * Holds one process-wide int, level, which starts at zero.
 */
package com.apptimize;

class TraceFlags {
    static int level;
}
