/*
 * Links a SettingsStore2 to the scheduler: a run writes every registered value, and a retry asks
 * the store to schedule another save.
 */
package com.apptimize;

/**
 * Writes the registered values of a SettingsStore2 to the database.
 */
class PersistTask extends Tally implements ScheduledTask {
    final SettingsStore2 store;

    PersistTask(SettingsStore2 store) {
        this.store = store;
    }

    @Override
    public void run() {
        this.store.persistAll();
    }

    @Override
    public void retry() {
        this.store.saveSoon();
    }
}
