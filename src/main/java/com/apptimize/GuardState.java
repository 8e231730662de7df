/*
 * A single process-wide static int counter that starts at zero.
 */
package com.apptimize;

class GuardState {
    static int count;
}
