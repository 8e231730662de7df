/*
 * One callback taking an event name and its property map.
 */
package com.apptimize;

import java.util.Map;

// Receives the error events of EventRecorder.
interface EventSink {
    void onEvent(String name, Map<String, Object> properties);
}
