/*
 * Runs a check on one config node before evaluation and reports the outcome through the given
 * callback.
 */
package com.apptimize;

/**
 * A check run before a config is evaluated. It reports on the callback exactly once.
 */
public interface CheckHandler {
    void check(CheckType type, ConfigNode node, Context2 context, ProcessCallback callback);
}
