/*
 * Holds the arguments of one submit call unchanged so the dispatcher can queue and later merge
 * requests; every field is final, so a request never changes after it is built.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * One queued RequestDispatcher.submit() call.
 */
class PendingRequest {
    final RequestDispatcher outer;
    final RequestMode mode;
    final Integer requestId;
    final ExperimentConfig experimentConfig;
    final boolean flag;
    final String userId;
    final String sessionId;
    final boolean refresh;
    final PageSnapshot snapshot;
    final Set<Long> requestedIds;
    final Set<Long> excludedIds;
    final boolean force;
    final Context2 context;
    final String source;
    final Map<Integer, Integer> mappedResults;
    final long enqueuedAt;

    /** The empty seed that queued requests are merged into: it asks for nothing, under no caller's id. */
    PendingRequest(RequestDispatcher outer) {
        // Mode NONE with request id -1 marks the seed; every other field is null or false.
        this(outer, RequestMode.NONE, Integer.valueOf(-1), null, false, null, null, false, null, null, null, false, null, null, null);
    }

    PendingRequest(RequestDispatcher outer, RequestMode mode, Integer requestId, ExperimentConfig experimentConfig,
                   boolean flag, String userId, String sessionId, boolean refresh, PageSnapshot snapshot,
                   Set<Long> requestedIds, Set<Long> excludedIds, boolean force, Context2 context, String source,
                   Map<Integer, Integer> mappedResults) {
        this.outer = outer;
        this.mode = mode;
        this.requestId = requestId;
        this.experimentConfig = experimentConfig;
        this.flag = flag;
        this.userId = userId;
        this.sessionId = sessionId;
        this.refresh = refresh;
        this.snapshot = snapshot;
        // The sets and the map are kept by reference, not copied, so later changes by the caller
        // show through here.
        this.requestedIds = requestedIds;
        this.excludedIds = excludedIds;
        this.force = force;
        this.context = context;
        this.source = source;
        this.mappedResults = mappedResults;
        // nanoTime is monotonic and only meaningful as a difference, so enqueuedAt measures how
        // long the request waited, not when it was made.
        this.enqueuedAt = System.nanoTime();
    }
}
