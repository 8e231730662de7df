/*
 * Callback interface for message events: six callbacks receive the JSON message, while onRefresh
 * and onComplete take no argument.
 */
package com.apptimize;

import org.json.JSONObject;

public interface JsonEventListener {
    void onShow(JSONObject message);
    void onQuery(JSONObject message);
    void onUpdate(JSONObject message);
    void onHide(JSONObject message);
    void onReset(JSONObject message);
    void onRefresh();
    void onSelect(JSONObject message);
    void onComplete();
}
