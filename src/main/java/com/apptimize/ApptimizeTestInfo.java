/*
 * Read-only accessors; Apptimize.getTestInfo returns these keyed by test name.
 */
package com.apptimize;

/**
 * Describes one test this user takes part in and the variant the user sees.
 */
public interface ApptimizeTestInfo {
    String getTestName();

    Long getTestId();

    String getVariantName();

    long getVariantId();

    int getCycle();

    int getPhase();
}
