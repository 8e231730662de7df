/*
 * Turns the outcome of the pairing request into DevicePairingManager state. Success marks pairing
 * complete and records it in the manager's context before notifying, failure starts pairing over,
 * and an error is only logged.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

// Receives the pairing answer through the app's ResponseFactory.
class PairingCallback implements ResponseHandler2<JSONObject> {
    final DevicePairingManager outer;

    PairingCallback(DevicePairingManager outer, Object unused) {
        this.outer = outer;
    }

    @Override
    public void onSuccess(JSONObject body, HttpURLConnection connection) {
        // The flag is set before notifying so the notified callback already sees pairing as
        // complete.
        outer.pairingComplete.set(true);
        DevicePairingManager.markPairingEnabled(outer.context);
        outer.notifyCallback();
    }

    @Override
    public void onFailure(HttpURLConnection connection) {
        // Starts a new pairing request rather than reporting the failure.
        outer.startPairing();
    }

    @Override
    public void onError() {
        ApptimizeLogger.debug(DevicePairingManager.logTag, MESSAGE);
    }

    @Override
    public void onComplete() {
        outer.notifyCallback();
    }

    private static final String MESSAGE = "";
}
