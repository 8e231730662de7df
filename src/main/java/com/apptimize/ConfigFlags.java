/*
 * Holds a single static boolean switch, false until something sets it.
 */
package com.apptimize;

class ConfigFlags {
    static boolean breakLoops;
}
