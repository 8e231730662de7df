package com.apptimize;

public interface ResultListener {
    // Digest of the state the component persists, sent along with its cross-process calls.
    Supplier<Long> createSyncTask();

    // Read the persisted state.
    void load();

    // The state changed: ask for it to be saved soon.
    void requestUpdate();

    // The state was written (called by SettingsStore2).
    void onPersisted();
}
