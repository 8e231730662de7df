/*
 * A visitor that logs the same state line at verbose level for every variant and every Item it
 * meets. Each visit returns true, so the traversal keeps going.
 */
package com.apptimize;

/**
 * First stage of the evaluation: logs, for each variant and Item, why it is or is not active.
 */
class HeadStage extends AcceptAllVisitor {
    private final String tag;
    /**
     * All three of these must be assigned before any visit, because logState reads every one of
     * them.
     */
    ConfigSource configSource;
    SetFilter filter;
    ActivationChecker activationChecker;

    /** tag: the log tag, or null for the dispatcher's. */
    HeadStage(String tag) {
        this.tag = tag != null ? tag : RequestDispatcher.TAG;
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 variant) {
        logState();
        return true;
    }

    @Override
    public boolean visitText(Item item) {
        logState();
        return true;
    }

    private void logState() {
        ApptimizeLogger.verbose(tag, MESSAGES[0] + configSource.isEnabled()
                + MESSAGES[1] + configSource.isForced()
                + MESSAGES[2] + filter.isForced()
                + MESSAGES[3] + activationChecker.getValue());
    }

    private static final String[] MESSAGES = {"", "", "", ""};
}
