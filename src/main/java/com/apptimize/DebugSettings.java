/*
 * Holds one static countdown, pending, that starts at zero.
 */
package com.apptimize;

/**
 * Test hook: when set, getPackageInfo fails on purpose once the countdown reaches zero.
 */
class DebugSettings {
    static int pending;
}
