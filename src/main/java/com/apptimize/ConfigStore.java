/*
 * Configuration source that can be reloaded and saved, exposing keyed values, experiments, a
 * version and settings.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ConfigStore {
    void reload();

    void save();

    String getValue(String key);

    List<JSONObject> getExperiments();

    int getVersion();

    JSONObject getSettings();
}
