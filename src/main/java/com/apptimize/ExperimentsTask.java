/*
 * A runnable task that holds an analytics queue and a set of experiment ids. When run, it passes
 * both to AnalyticsQueue.flushPendingEvents and does no work of its own.
 */
package com.apptimize;

import java.util.Set;

/**
 * Writes the held events once the experiments are known.
 */
class ExperimentsTask extends Tally {
    final AnalyticsQueue queue;
    final Set<ExperimentId> experiments;

    ExperimentsTask(AnalyticsQueue queue, Set<ExperimentId> experiments) {
        this.queue = queue;
        this.experiments = experiments;
    }

    @Override
    public void run() {
        AnalyticsQueue.flushPendingEvents(this.queue, this.experiments);
    }
}
