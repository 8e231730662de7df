/*
 * Four states whose declaration order, and so their ordinals, runs CONNECTING, OPEN, CLOSING,
 * CLOSED.
 */
package com.apptimize;

/**
 * State of a websocket transport.
 */
enum SessionState {
    CONNECTING,
    OPEN,
    CLOSING,
    CLOSED
}
