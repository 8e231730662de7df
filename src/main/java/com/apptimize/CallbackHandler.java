/*
 * A single-method receiver handed each image response as a JSONObject.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Receives the image responses of the live connection.
 */
public interface CallbackHandler {
    void onImage(JSONObject json);
}
