/*
 * A non-instantiable holder whose getDefaultAddress returns one fixed compile-time constant.
 */
package com.apptimize;

/**
 * The preview server the session client connects to unless told otherwise.
 */
final class Identity {
    private static final String DEFAULT_ADDRESS = "";

    private Identity() {
    }

    static String getDefaultAddress() {
        return DEFAULT_ADDRESS;
    }
}
