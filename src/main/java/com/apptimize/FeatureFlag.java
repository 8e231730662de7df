/*
 * A plain holder of one ExperimentConfig, fixed at construction and read directly through the
 * package-visible field.
 */
package com.apptimize;

/**
 * One element of a ListSource: the config whose experiments it carries.
 */
public class FeatureFlag {
    final ExperimentConfig experimentSet;

    public FeatureFlag(ExperimentConfig experimentSet) {
        this.experimentSet = experimentSet;
    }
}
