/*
 * Supplies fixed timer values, no initial delay and a 60000 ms (one minute) period, and reads
 * now() from the wall clock.
 */
package com.apptimize;

/**
 * Timer configuration and the time source of the timers; tests may replace it.
 */
class TimerSettings {
    private static final long DEFAULT_DELAY_MILLIS = 0L;
    private static final long DEFAULT_PERIOD_MILLIS = 60000L;

    TimerSettings() {
    }

    long getDelay() {
        return DEFAULT_DELAY_MILLIS;
    }

    long getPeriod() {
        return DEFAULT_PERIOD_MILLIS;
    }

    long now() {
        return System.currentTimeMillis();
    }

    /** Maps a stored wall-clock timestamp into the base of {@link #now()}. */
    long fromTimestamp(Long timestamp) {
        // Unboxes the argument, so a null timestamp throws NullPointerException.
        return timestamp;
    }
}
