/*
 * Holds only the log tag, which is the class's simple name.
 */
package com.apptimize;

// The HTTP client; its callbacks log under its tag.
class HttpConnector {
    static final String TAG = HttpConnector.class.getSimpleName();
}
