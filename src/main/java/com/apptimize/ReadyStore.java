/*
 * Opens a transaction on the event database as soon as it is built, and every read goes through
 * that same transaction. Each instance must reach save, or the transaction stays open. Calling
 * reload before save commits the transaction; save without reload rolls it back.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

// A view of the existing event database inside one transaction:
// reload() marks it successful, save() ends it.
class ReadyStore implements ConfigStore {
    final EventDatabaseHelper helper;
    final SQLiteDatabase database;

    ReadyStore(EventDatabaseHelper helper) {
        this(helper, helper.openReadable());
    }

    ReadyStore(EventDatabaseHelper helper, SQLiteDatabase database) {
        this.helper = helper;
        this.database = database;
        // Begun in the constructor, so building the store already holds the transaction.
        database.beginTransaction();
    }

    @Override
    public void reload() {
        // Only marks the transaction; nothing is written until save ends it.
        database.setTransactionSuccessful();
    }

    @Override
    public void save() {
        // Ends the transaction: it commits if reload was called, and rolls back otherwise.
        database.endTransaction();
    }

    @Override
    public String getValue(String key) {
        return helper.getValue(database, key);
    }

    @Override
    public List<JSONObject> getExperiments() {
        return helper.loadEvents(database);
    }

    @Override
    public int getVersion() {
        // The version reported is the helper's count of stored events.
        return helper.getEventCount(database);
    }

    @Override
    public JSONObject getSettings() {
        return helper.getLatestConfig(database);
    }
}
