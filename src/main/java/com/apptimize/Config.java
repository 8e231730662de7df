/*
 * Holds one shared static counter that the config caches read.
 */
package com.apptimize;

/** Opaque counter read by the config caches. */
class Config {
    static int counter;
}
