/*
 * Exposes PageSyncManager's version as a stored Long, with any negative version meaning there is
 * nothing to keep.
 */
package com.apptimize;

// Persists the snapshot version that PageSyncManager has applied.
class SessionListener2 implements StoredValue<Long> {
    private static final String KEY = "";
    final PageSyncManager manager;

    SessionListener2(PageSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public Long getValue() {
        return manager.getVersion();
    }

    @Override
    public void setValue(Long value) {
        // The write is made under the manager's lock; a null value becomes -1, which makes
        // shouldClear true.
        synchronized (manager) {
            manager.version = value == null ? -1 : value;
        }
    }

    @Override
    public boolean shouldClear() {
        return manager.getVersion() < 0;
    }
}
