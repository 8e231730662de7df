package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// Keeps a pairing code available while the app's ResponseFactory answers pairing requests.
class ResponseRegistrar implements ResponseHandler2<JSONObject> {
    final Context context;

    ResponseRegistrar(Context context) {
        this.context = context;
    }

    void register(ResponseFactory factory) {
        if (DevicePairingManager.refreshPairingCode(context) == null) {
            DevicePairingManager.generatePairingCode(context);
        }
        factory.createResponse(this);
    }

    @Override
    public void onSuccess(JSONObject body, HttpURLConnection connection) {
        DevicePairingManager.refreshPairingCode(context);
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        DevicePairingManager.generatePairingCode(context);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onComplete() {
    }
}
