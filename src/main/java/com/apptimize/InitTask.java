/*
 * When run, calls openWritable on the helper and does nothing else.
 */
package com.apptimize;

// Opens the event database in the background, creating its tables.
class InitTask implements Runnable {
    final EventDatabaseHelper helper;

    InitTask(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.openWritable();
    }
}
