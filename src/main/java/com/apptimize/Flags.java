/*
 * Three process-wide static booleans, each false until some code assigns it.
 */
package com.apptimize;

class Flags {
    static boolean singlePass;
    static boolean active;
    static boolean skipRemaining;
}
