/*
 * Holds one package-wide static boolean flag, active, which is false until some code sets it.
 */
package com.apptimize;

class NullCheckException {
    static boolean active;
}
