/*
 * Holds a single static int mode, zero until something sets it.
 */
package com.apptimize;

class ConverterSettings {
    static int mode;
}
