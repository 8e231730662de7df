package com.apptimize;

// The SDK's clock.
interface TimeSource {
    // Current time in milliseconds.
    long now();
}
