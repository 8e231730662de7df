package com.apptimize;

/**
 * Where the config being checked comes from.
 */
public enum CheckType {
    /** A new config from the server. */
    SERVER,
    /** The stored config. */
    CACHE
}
