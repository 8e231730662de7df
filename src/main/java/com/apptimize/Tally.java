/*
 * Every queued SDK task derives from this Runnable and supplies its own run.
 */
package com.apptimize;

/**
 * Base of every task posted to the SDK's threads.
 */
public abstract class Tally implements Runnable {
    static int count;
    static int total;

    @Override
    public abstract void run();
}
