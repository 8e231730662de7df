package com.apptimize;

/**
 * A task run later by a OneShotTask; retry() asks for another run when this one could not proceed.
 */
interface ScheduledTask extends Runnable {
    @Override
    void run();

    void retry();
}
