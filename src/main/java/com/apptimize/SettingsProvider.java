/*
 * Both getters are called on demand, and nothing here caches their results.
 */
package com.apptimize;

/**
 * Gives the remote debug log the current request metadata and computed config.
 */
public interface SettingsProvider {
    Audience getAudience();

    ExperimentConfig2 getExperimentConfig();
}
