/*
 * Apptimize.runTest receives an instance and runs the user's variant of it or the baseline.
 */
package com.apptimize;

/**
 * A code-block test written by the app: {@link #baseline()} is the original code, and each
 * variant is a public no-argument method named like the variant.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
