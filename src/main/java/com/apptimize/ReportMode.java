package com.apptimize;

/**
 * How failures of the resource pre-download count.
 */
public enum ReportMode {
    /** A failure fails the check. */
    STRICT,
    /** Failures are logged; the check succeeds. */
    LENIENT
}
