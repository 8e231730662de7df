/*
 * The operations callers use to drive the analytics queue: enqueuing built requests at a priority,
 * uploading event batches over a given connection, flushing, stopping, and reacting to user or
 * experiment changes.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The analytics event queue.
 */
interface QueueControl {
    void stop();

    boolean isStopped();

    void flush();

    void releaseFlushLatch();

    void onUserIdChanged(String userId);

    void enqueueEvent(RequestBuilder<?, ?> builder, Priority priority);

    void enqueueUpload(List<JSONObject> events, HttpURLConnection connection);

    void flushPendingEventsRequest();

    void onExperimentsUpdated(Set<ExperimentId> experiments);
}
