/*
 * Holds one static boolean, fallThrough, with no instance state.
 */
package com.apptimize;

/** Opaque flag read by the message tasks. */
class MessageFlags {
    static boolean fallThrough;
}
