/*
 * Two static switches; both start false, as Java defaults fields.
 */
package com.apptimize;

class BuildFlags {
    static boolean flag;
    static boolean breakEarly;
}
