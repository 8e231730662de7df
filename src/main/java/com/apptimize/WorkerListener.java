/*
 * Told whether a sync was granted or refused.
 */
package com.apptimize;

interface WorkerListener {
    void onSyncRefused();

    void onSyncGranted();
}
