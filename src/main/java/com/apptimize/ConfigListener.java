/*
 * Saves and restores PageSyncManager's page snapshot as JSON. getValue serializes the manager's
 * current snapshot, and setValue rebuilds a snapshot and swaps it into the manager under the
 * manager's lock. shouldClear reports when there is nothing worth keeping.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

// Persists PageSyncManager's result snapshot.
class ConfigListener implements StoredValue<JSONObject> {
    private static final String KEY = "";
    private static final String TAG = ConfigListener.class.getSimpleName();
    final PageSyncManager manager;
    final HookContext context;

    ConfigListener(PageSyncManager manager, HookContext context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public JSONObject getValue() throws JSONException {
        return manager.getSnapshot().toJson();
    }

    @Override
    public void setValue(JSONObject json) {
        // Starts empty, so a null or unparsable input still replaces the old snapshot with an
        // empty one instead of leaving it in place.
        PageSnapshot snapshot = new PageSnapshot();
        if (json != null) {
            try {
                snapshot = PageSnapshot.fromJson(json, context);
            } catch (JSONException e) {
                ApptimizeLogger.warningWithThrowable(TAG, KEY, e);
            }
        }
        // Locks on the manager itself, so the swap is atomic with any other code that synchronizes
        // on it.
        synchronized (manager) {
            manager.snapshot = snapshot;
        }
    }

    @Override
    public boolean shouldClear() {
        PageSnapshot snapshot = manager.getSnapshot();
        // True only when the snapshot has neither pages nor entries.
        return snapshot.getPages().isEmpty() && snapshot.getEntries().isEmpty();
    }
}
