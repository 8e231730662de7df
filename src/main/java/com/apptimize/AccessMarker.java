/*
 * Cannot be instantiated outside itself, so null is the only value code can pass for it.
 */
package com.apptimize;

/**
 * Dummy parameter type of synthetic accessor constructors; callers always pass null.
 */
final class AccessMarker {
    private AccessMarker() {
    }
}
