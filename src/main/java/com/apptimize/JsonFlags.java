/*
 * Holds one static boolean, shortCircuit, with no instance state.
 */
package com.apptimize;

class JsonFlags {
    static boolean shortCircuit;
}
