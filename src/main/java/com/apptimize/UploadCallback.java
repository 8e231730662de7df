/*
 * Receives upload start, finish and success notifications; success carries the response body as
 * JSON.
 */
package com.apptimize;

import org.json.JSONObject;

public interface UploadCallback {

    void onStart();

    void onFinish();

    void onSuccess(JSONObject body);
}
