/*
 * Holds one static mutable flag that stays false until some code sets it.
 */
package com.apptimize;

/** Opaque flag read by the analytics tasks. */
class AnalyticsFlags {
    static boolean fallThrough;
}
