package com.apptimize;

/**
 * Writes the registered values of a SettingsStore2 to the database.
 */
class PersistTask extends Tally implements ScheduledTask {
    final SettingsStore2 this$0;

    PersistTask(SettingsStore2 outer) {
        this.this$0 = outer;
    }

    @Override
    public void run() {
        this.this$0.persistAll();
    }

    @Override
    public void retry() {
        this.this$0.saveSoon();
    }
}
