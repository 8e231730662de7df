/*
 * Keeps an exponential back-off in milliseconds; both methods are synchronized, so all threads
 * share one delay.
 */
package com.apptimize;

// Back-off before the next connection attempt: doubled after each failure up to a cap, cleared otherwise.
class ConnectionDelay {
    private static final long INITIAL_MILLIS = 1000L;
    private static final long MAX_MILLIS = 60000L;

    private long delayMillis = 0L;

    synchronized void reset() {
        delayMillis = 0L;
    }

    synchronized void increase() {
        // From zero the first failure gives 1000, then 2000, 4000 and so on; after 32000 the next
        // doubling is capped at 60000.
        delayMillis = delayMillis == 0L ? INITIAL_MILLIS : Math.min(delayMillis * 2, MAX_MILLIS);
    }
}
