package com.apptimize;

/** Opaque flag read by the message tasks. */
class gw {
    static boolean n;
}
