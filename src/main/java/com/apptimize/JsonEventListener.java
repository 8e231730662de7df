package com.apptimize;

import org.json.JSONObject;

public interface JsonEventListener {
    void onShow(JSONObject o);
    void onQuery(JSONObject o);
    void onUpdate(JSONObject o);
    void onHide(JSONObject o);
    void onReset(JSONObject o);
    void onRefresh();
    void onSelect(JSONObject o);
    void onComplete();
}
