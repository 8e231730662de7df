package com.apptimize;

/**
 * Build-time switches of the logging.
 */
class Settings {
    /** Writes the remote debug log. */
    static boolean enabled;
    /** Logs every message, whatever the minimum level. */
    static boolean isDebug;
}
