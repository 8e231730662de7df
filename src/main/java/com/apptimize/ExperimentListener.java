/*
 * Two callbacks, each given one Item; only the unenrollment callback is also handed an
 * Apptimize.UnenrollmentReason.
 */
package com.apptimize;

/**
 * Told of the enrollment changes between two experiment states (ExperimentConfig2.applyChanges).
 */
interface ExperimentListener {
    void onEnrolled(Item item);

    void onUnenrolled(Item item, Apptimize.UnenrollmentReason reason);
}
