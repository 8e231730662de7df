/*
 * Turns one log call into a JSON entry of level, tag, message and optional stack trace, and hands
 * it to RemoteLogger; nothing is built unless both Settings.enabled and RemoteLogger.active are
 * set.
 */
package com.apptimize;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies the SDK's log lines into the diagnostic log file.
 */
final class LogSink {
    private static final String ENTRY_TYPE = "";
    private static final String KEY_LEVEL = "";
    private static final String KEY_TAG = "";
    private static final String KEY_MESSAGE = "";
    private static final String KEY_STACK = "";

    private LogSink() {
    }

    static void log(String levelTag, String tag, String message, Throwable throwable) {
        if (!Settings.enabled || !RemoteLogger.active) {
            return;
        }
        try {
            JSONObject entry = new JSONObject()
                    .put(KEY_LEVEL, levelTag)
                    .put(KEY_TAG, tag)
                    .put(KEY_MESSAGE, message);
            // The stack trace field is present only when a throwable was passed.
            if (throwable != null) {
                entry.put(KEY_STACK, Log.getStackTraceString(throwable));
            }
            RemoteLogger.writeEntry(ENTRY_TYPE, entry);
        } catch (JSONException e) {
            // A failed put still writes an entry of the same type, just with no fields, so the
            // call leaves a trace in the log.
            RemoteLogger.writeEntry(ENTRY_TYPE, new JSONObject());
        }
    }
}
