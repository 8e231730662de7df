/*
 * Holds one process-wide mutable flag, legacyScheduling, which starts false.
 */
package com.apptimize;

class TimerFlags {
    static boolean legacyScheduling;
}
