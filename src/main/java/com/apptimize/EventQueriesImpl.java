/*
 * Applies event-sink callbacks to the writable database opened at construction, delegating each
 * one to the helper with that single database handle.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

import lombok.SneakyThrows;

// The writable view of the event database, inside one transaction like ReadyStore.
class EventQueriesImpl extends ReadyStore implements ApptimizeEventSink {

    EventQueriesImpl(EventDatabaseHelper helper) {
        super(helper, helper.openWritable());
    }

    @Override
    public void onPropertySet(String name, String value) {
        // Deletes before inserting, so setting a property replaces any earlier value instead of
        // adding a second row for the name.
        helper.deleteByKey(database, name);
        helper.insertKeyValue(database, name, value);
    }

    @Override
    public void onPropertyRemoved(String name) {
        helper.deleteByKey(database, name);
    }

    @Override
    @SneakyThrows
    public void onExperimentUpdate(BaseEvent experimentUpdate) {
        // SneakyThrows lets a checked exception from the insert escape even though the interface
        // method declares none.
        helper.insertEvent(database, experimentUpdate);
    }

    @Override
    public void onExperimentsUpdated(List<BaseEvent> experiments) {
        helper.insertEvents(database, experiments);
    }

    @Override
    public void onEventsSent(List<JSONObject> eventsList) {
        helper.deleteEvents(database, eventsList);
    }
}
