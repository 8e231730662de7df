/*
 * Supplies an Adler-32 checksum of the manager's snapshot, taken over its JSON text, so processes
 * can compare state with one number.
 */
package com.apptimize;

import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * The checksum of PageSyncManager's snapshot, sent along with its cross-process calls.
 */
class SyncTask implements Supplier<Long> {
    private static final String TAG = SyncTask.class.getSimpleName();
    final PageSyncManager manager;

    SyncTask(PageSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public Long get() {
        Adler32 checksum = new Adler32();
        try {
            // If the snapshot cannot be serialized, the warning is logged and the checksum of no
            // bytes is returned, which is 1 for Adler-32.
            checksum.update(manager.getSnapshot().toJson().toString().getBytes());
        } catch (JSONException e) {
            ApptimizeLogger.warningWithThrowable(TAG, e.getMessage(), e);
        }
        return checksum.getValue();
    }
}
