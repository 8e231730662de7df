package com.apptimize;

/** Opaque flag read by the analytics tasks. */
class rk {
    static boolean c;
}
