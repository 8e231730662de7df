/*
 * Contract for a sink that receives property sets and removals, single and batched experiment
 * updates, and lists of sent JSON events, alongside its ConfigStore role.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ApptimizeEventSink extends ConfigStore {

    void onPropertySet(String name, String value);

    void onPropertyRemoved(String name);

    void onExperimentUpdate(BaseEvent experimentUpdate);

    void onExperimentsUpdated(List<BaseEvent> experiments);

    void onEventsSent(List<JSONObject> eventsList);
}
