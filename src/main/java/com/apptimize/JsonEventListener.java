package com.apptimize;

import org.json.JSONObject;

public interface JsonEventListener {
    void onStart(JSONObject o);
    void onDataReceived(JSONObject o);
    void onUpdate(JSONObject o);
    void onStop(JSONObject o);
    void onError(JSONObject o);
    void onReset();
    void onSuccess(JSONObject o);
    void onComplete();
}
