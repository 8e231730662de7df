/*
 * Hands out a ConfigStore and an ApptimizeEventSink, alongside recreate.
 */
package com.apptimize;

/**
 * Opens sessions on the event database.
 */
interface StoreProvider {
    void recreate();

    ConfigStore getStore();

    ApptimizeEventSink getQueries();
}
