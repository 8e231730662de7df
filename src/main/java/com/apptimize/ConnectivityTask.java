/*
 * Supplies 1 when the monitor is enabled and 0 otherwise, so the number changes exactly when that
 * flag does.
 */
package com.apptimize;

// Digest of the state ConnectivityMonitor persists: its enabled flag.
class ConnectivityTask implements Supplier<Long> {
    final ConnectivityMonitor monitor;

    ConnectivityTask(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Long get() {
        return this.monitor.isEnabled() ? 1L : 0L;
    }
}
