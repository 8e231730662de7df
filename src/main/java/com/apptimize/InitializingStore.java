/*
 * Every query answers as if the database were empty: no value for any key, no experiments, version
 * 0 and null settings. reload and save do nothing.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// The view of the event database while it is still being created: it holds nothing yet.
class InitializingStore implements ConfigStore {
    final EventDatabaseHelper helper;

    InitializingStore(EventDatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void reload() {
    }

    @Override
    public void save() {
    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public List<JSONObject> getExperiments() {
        // A fresh mutable list is returned on each call, so a caller that adds to it affects no
        // other caller.
        return new ArrayList<JSONObject>();
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public JSONObject getSettings() {
        return null;
    }
}
