/*
 * Keeps the counters as AtomicIntegers so tasks on different threads can advance them without
 * locks; the static accessors give those tasks the private fields.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

// Owner of two tick counters, advanced by CounterTask and CounterLogTask (wrapping to 0 after Integer.MAX_VALUE).
class TickCounters {
    static final String TAG = TickCounters.class.getSimpleName();

    private final AtomicInteger counter = new AtomicInteger(0);
    private final AtomicInteger logCounter = new AtomicInteger(0);

    static AtomicInteger counterOf(TickCounters owner) {
        return owner.counter;
    }

    static AtomicInteger logCounterOf(TickCounters owner) {
        return owner.logCounter;
    }
}
