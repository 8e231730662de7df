package com.apptimize;

/**
 * The global state switch set when the preview server stops the session's buffering.
 */
final class SdkState {
    private static volatile boolean stopped;

    private SdkState() {
    }

    static void stop() {
        stopped = true;
    }

    static boolean isStopped() {
        return stopped;
    }
}
