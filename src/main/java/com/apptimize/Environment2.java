/*
 * A single accessor for the store that backs one environment's events.
 */
package com.apptimize;

/**
 * The event database of one environment.
 */
interface Environment2 {
    StoreProvider getStore();
}
