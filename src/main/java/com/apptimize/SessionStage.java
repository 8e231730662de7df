/*
 * While the config is walked, each ExperimentConfig3 reached adds its metadata to the session only
 * when activationChecker currently reads true.
 */
package com.apptimize;

/**
 * Adds the metadata of each active variant to the session.
 */
class SessionStage extends AcceptAllVisitor {
    private final Session session;
    /**
     * Must be set before the walk, since visitGesture reads it directly.
     */
    ActivationChecker activationChecker;

    SessionStage(Session session) {
        this.session = session;
    }

    @Override
    public boolean visitGesture(ExperimentConfig3 variant) {
        if (activationChecker.getValue()) {
            session.addParameters(variant.getMetadata());
        }
        // Always true, so a StateAssembler walk still descends below an inactive variant.
        return true;
    }
}
