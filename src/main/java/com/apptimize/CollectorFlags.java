/*
 * One static switch, false until assigned.
 */
package com.apptimize;

class CollectorFlags {
    static boolean singlePass;
}
