/*
 * The AccessMarker argument is never read, and millis is unboxed, so it must not be null.
 */
package com.apptimize;

import java.util.Date;

/**
 * A Date made from a number of milliseconds since the epoch.
 */
class GenericDate extends Date {
    GenericDate(Long millis, AccessMarker unused) {
        super(millis);
    }
}
