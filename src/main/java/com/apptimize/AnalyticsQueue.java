/*
 * Event pipeline driven by core.taskRunner: the public methods only post task objects, and the
 * static accessors at the bottom expose the private steps to those tasks. Before an event reaches
 * core.uploader, the private steps stamp it with the current user id, a strictly increasing
 * timestamp and a sequence number. Stored entries plus held-back ones are capped at 1000, and one
 * limit event is queued the first time the cap is exceeded. While waitingForFlush is set, events
 * wait in pendingEvents until flushPendingEvents writes those whose experiment is in the received
 * set. uploadBatch runs after a batch is sent: under the uploader's lock it reports the sent
 * entries, recounts, queues a time-range event and commits uploader state to the store.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsQueue implements QueueControl {
    private static final String[] strings;
    /**
     * Volatile, and also written under the instance lock in stop(). Once true, user id changes,
     * events and gap events are dropped.
     */
    private volatile boolean stopped;
    private Handler workerHandler;
    private final QueueControl sink;
    /**
     * User id most recently requested. It stays ahead of currentUserId when the capacity check
     * refused the change, and uploadBatch retries the change.
     */
    private String pendingUserId;
    /**
     * Set once the limit event has been queued, so only one such event is queued. uploadBatch
     * clears it when the recomputed count reaches 0.
     */
    private boolean uploadLimitHit;
    /**
     * Entries counted as stored or held by the uploader. It is incremented per written event and
     * recomputed from storage after uploads.
     */
    private int queuedCount;
    /**
     * Highest timestamp assigned so far; assignSequence keeps each new event's timestamp above it.
     */
    private long lastTimestamp;
    /**
     * Builders held back while waitingForFlush. They count toward capacity but have no sequence
     * number yet.
     */
    private List<RequestBuilder> pendingEvents;
    private String currentUserId;
    /**
     * Non-null while a flush is outstanding. flush() uses compareAndSet on it and
     * releaseFlushLatch clears it.
     */
    private AtomicReference<CountDownLatch> flushLatch;
    /**
     * True right after a session event is processed. A second consecutive session event is
     * dropped, and any other event kind resets the flag.
     */
    private boolean sessionOpen;
    /**
     * Last sequence number assigned; writeEvent gives the next builder this value plus one.
     */
    private long sequenceNumber;
    private boolean waitingForFlush;
    /**
     * Attribute map of the previous event, compared against each new event's map.
     */
    private Map<String, Object> lastAttributes;
    final SdkCore core;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] ^= keyAt(pos);
            }
            strings[index] = new String(chars).intern();
        }
    }

    // XOR key for the string table, repeating every five characters
    private static char keyAt(final int pos) {
        switch (pos % 5) {
            case 0:
                return 97;
            case 1:
                return 4;
            case 2:
                return 58;
            case 3:
                return 9;
            default:
                return 85;
        }
    }
    
    AnalyticsQueue(final SdkCore core) {
        super();
        this.core = core;
        // The queue is its own sink; sinkOf returns it.
        this.sink = this;
        this.stopped = false;
        this.lastTimestamp = 0L;
        this.sequenceNumber = 0L;
        this.queuedCount = 0;
        this.uploadLimitHit = false;
        this.pendingUserId = (this.currentUserId = null);
        this.flushLatch = new AtomicReference<CountDownLatch>(null);
        this.sessionOpen = false;
        this.waitingForFlush = false;
        this.pendingEvents = new ArrayList<RequestBuilder>();
        // The initial load task is posted only when background threading is enabled.
        this.scheduleInitialFlush();
        this.workerHandler = null;
    }
    
    @Override
    public synchronized void stop() {
        if (!this.stopped) {
            this.stopped = true;
            this.core.uploader.stop();
        }
    }
    
    @Override
    public synchronized boolean isStopped() {
        return this.stopped;
    }
    
    @Override
    public void flush() {
        // A new latch is made per call. If a flush is already outstanding, compareAndSet fails and
        // nothing is posted, so overlapping calls merge into the running flush.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        if (this.flushLatch.compareAndSet(null, countDownLatch)) {
            this.core.taskRunner.post(new FlushRunnable(this, countDownLatch));
        }
    }
    
    @Override
    public void releaseFlushLatch() {
        // getAndSet empties the slot so the next flush() can start. A call with no outstanding
        // flush does nothing.
        final CountDownLatch latch = this.flushLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }
    
    @Override
    public void onUserIdChanged(final String userId) {
        this.core.taskRunner.post(new SetUserIdTask(this, userId));
    }
    
    @Override
    public void enqueueEvent(final RequestBuilder<?, ?> requestBuilder, final Priority priority) {
        this.core.taskRunner.post(new EntryFlushTask(this, requestBuilder, priority));
    }
    
    @Override
    public void enqueueUpload(final List<JSONObject> list, final HttpURLConnection httpURLConnection) {
        this.core.taskRunner.post(new PostEntriesTask(this, list, httpURLConnection));
    }
    
    private void scheduleInitialFlush() {
        if (this.core.environment.threading().isBackgroundEnabled()) {
            this.core.taskRunner.post(new InitialFlushTask(this));
        }
    }
    
    /**
     * Restores the sequence number, last timestamp, attributes, entry count and user id from the
     * store's saved settings, so numbering continues from the persisted values. When the settings
     * are null, every field keeps its constructor default. Disk writes are allowed on this thread
     * only for the duration, and the store is saved in finally even when parsing fails.
     */
    private void loadPersistedState() {
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final ConfigStore store = this.core.storage.getStore().getStore();
            try {
                final JSONObject state = store.getSettings();
                final int entryCount = store.getVersion();
                store.reload();
                if (state != null) {
                    this.sequenceNumber = BaseEvent.sequenceNumberOf(state);
                    this.lastTimestamp = BaseEvent.timestampOf(state);
                    // Copied into an unmodifiable map, so later comparisons use this snapshot.
                    this.lastAttributes = Collections.unmodifiableMap(new HashMap<>(BaseEvent.attributesOf(state)));
                    this.queuedCount = entryCount;
                    // Both ids are set to the same value, so no user id change is pending after a
                    // load.
                    this.pendingUserId = (this.currentUserId = BaseEvent.userIdOf(state));
                }
            }
            catch (JSONException ex) {
                ApptimizeLogger.debugForcedWithThrowable(SdkCore.TAG, strings[2], ex);
            }
            finally {
                store.save();
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
    
    /**
     * Records the requested id. If it differs from the current id and two slots are free, it
     * queues a named event for the new id, switches currentUserId, and then queues a label event
     * carrying the previous id.
     */
    private void setUserId(final String pendingUserId) {
        if (this.stopped) {
            return;
        }
        this.pendingUserId = pendingUserId;
        if (!Utils.safeEquals(this.currentUserId, pendingUserId) && this.checkCapacity(2)) {
            final NamedRequestBuilder userIdBuilder = NamedEvent.defaultBuilder();
            userIdBuilder.setName(pendingUserId);
            SdkCore.stamp(this.core, userIdBuilder);
            SdkCore.attachAttributes(this.core, userIdBuilder);
            this.queueEvent(userIdBuilder);
            // The old id is kept before the switch because the label event records it, while
            // queueEvent stamps each event with the new currentUserId.
            final String currentUserId = this.currentUserId;
            this.currentUserId = pendingUserId;
            final NamedBuilder labelBuilder = LabelEvent.defaultBuilder();
            labelBuilder.setName(currentUserId);
            SdkCore.stamp(this.core, labelBuilder);
            SdkCore.attachAttributes(this.core, labelBuilder);
            this.queueEvent(labelBuilder);
        }
    }
    
    /**
     * Must run on the background thread. Records the attributes and drops a session event that
     * directly follows another. Otherwise, with two slots free, it queues the event, preceded by a
     * gap event when the event is stale. IMMEDIATE priority also requests an upload.
     */
    private void processEvent(final RequestBuilder<?, ?> requestBuilder, final Priority priority) {
        this.core.environment.threading().checkBackgroundThread();
        if (this.stopped) {
            return;
        }
        this.trackAttributes(requestBuilder);
        final boolean session = requestBuilder.kind() == EventContext.SESSION;
        if (session && this.sessionOpen) {
            ApptimizeLogger.debug(SdkCore.TAG, strings[1]);
            return;
        }
        this.sessionOpen = session;
        // Two slots are checked because flushStaleEvent may queue a gap event before the event
        // itself.
        if (this.checkCapacity(2)) {
            this.flushStaleEvent(requestBuilder);
            this.queueEvent(requestBuilder);
            if (priority == Priority.IMMEDIATE) {
                this.core.uploader.requestUpload();
            }
        }
    }
    
    /**
     * User id and timestamp are set at queue time. While waitingForFlush the builder is parked,
     * and writeEvent assigns its sequence number later.
     */
    private void queueEvent(final RequestBuilder<?, ?> requestBuilder) {
        requestBuilder.setUserId(this.currentUserId);
        this.assignSequence(requestBuilder);
        if (this.waitingForFlush) {
            this.pendingEvents.add(requestBuilder);
            if (!BaseEvent.flowFlag) {
                return;
            }
        }
        this.writeEvent(requestBuilder);
    }
    
    /**
     * The number is set and the counter is bumped before build(), so a builder that throws
     * JSONException still uses up a number but is neither added nor counted. Example: with
     * sequenceNumber 41 the event gets 42 and the field becomes 42.
     */
    private void writeEvent(final RequestBuilder<?, ?> requestBuilder) {
        try {
            requestBuilder.setSequenceNumber(this.sequenceNumber + 1L);
            ++this.sequenceNumber;
            final BaseEvent event = requestBuilder.build();
            event.prepare();
            this.core.uploader.add(event);
            ++this.queuedCount;
        }
        catch (JSONException ex) {
            ApptimizeLogger.errorForced(SdkCore.TAG, ex.getMessage());
        }
    }
    
    private void trackAttributes(final RequestBuilder<?, ?> requestBuilder) {
        this.core.environment.threading().checkBackgroundThread();
        // A mismatch with the previous event's attributes is reported remotely unless the event
        // itself is of ATTRIBUTES kind. The new map is stored in either case.
        final Map attributes = requestBuilder.attributes();
        if (this.lastAttributes != null && !MapUtils.mapsEqual(attributes, this.lastAttributes) && requestBuilder.kind() != EventContext.ATTRIBUTES) {
            ApptimizeLogger.errorRemote(SdkCore.TAG, strings[0]);
        }
        this.lastAttributes = attributes;
    }
    
    // Once the queue would exceed 1000 entries, a single limit event is queued and further events are refused
    private boolean checkCapacity(final int count) {
        // Example: 997 stored plus 2 held is 999. Asking for 2 gives 1001, which is over 1000, so
        // a limit event recording 999 is queued, and every later check returns false until
        // uploadLimitHit is cleared.
        final int total = this.queuedCount + this.pendingEvents.size();
        if (!this.uploadLimitHit && total + count <= 1000) {
            return true;
        }
        if (this.uploadLimitHit) {
            return false;
        }
        final LimitRequestBuilder limitBuilder = LimitEvent.defaultBuilder();
        SdkCore.stamp(this.core, limitBuilder);
        SdkCore.attachAttributes(this.core, limitBuilder);
        limitBuilder.setLimit(total);
        // The limit event skips the capacity check itself.
        this.queueEvent(limitBuilder);
        this.uploadLimitHit = true;
        return false;
    }
    
    private void flushStaleEvent(final RequestBuilder<?, ?> requestBuilder) {
        // Stale means 60 s or more behind the last assigned timestamp. Example: lastTimestamp
        // 160000 and an event at 100000 gives 100000 <= 100000, so a gap event is queued first.
        if (requestBuilder.timestamp() <= this.lastTimestamp - 60000L) {
            this.enqueueGap(requestBuilder.timestamp(), requestBuilder.elapsed());
        }
    }
    
    private void assignSequence(final RequestBuilder<?, ?> requestBuilder) {
        // A newer timestamp is kept and becomes lastTimestamp; an equal or older one is replaced
        // with lastTimestamp + 1. Example: with lastTimestamp 5000, events at 5000 and 4000 get
        // 5001 and 5002.
        if (requestBuilder.timestamp() > this.lastTimestamp) {
            requestBuilder.setTimestamp(requestBuilder.timestamp());
            this.lastTimestamp = requestBuilder.timestamp();
            if (!BaseEvent.flowFlag) {
                return;
            }
        }
        requestBuilder.setTimestamp(this.lastTimestamp + 1L);
        ++this.lastTimestamp;
    }
    
    /**
     * Queues a duration event whose range runs from lastTimestamp + 1 to the stale event's
     * timestamp. It then rewinds lastTimestamp to timestamp - 1 before the gap event itself is
     * queued. Example: with lastTimestamp 160000 and a stale event at 100000, the range is 160001
     * to 100000 and lastTimestamp becomes 99999.
     */
    private void enqueueGap(final long timestamp, final long elapsed) {
        if (this.stopped) {
            return;
        }
        final DurationBuilder rangeBuilder = DurationEvent.defaultBuilder();
        SdkCore.stamp(this.core, rangeBuilder);
        rangeBuilder.setEventTimestamp(timestamp);
        rangeBuilder.setEventElapsed(elapsed);
        rangeBuilder.setStartTime(this.core.startTime);
        final long rangeStart = this.lastTimestamp + 1L;
        this.lastTimestamp = timestamp - 1L;
        rangeBuilder.setStartMillis(rangeStart).setEndMillis(timestamp);
        this.queueEvent(rangeBuilder);
    }
    
    /**
     * Must run on the background thread and returns at once for an empty list. If the commit does
     * not complete, the limit flag is restored to its value on entry. queuedCount is recomputed
     * from core.storedEntryCount() in every case once the store is obtained.
     */
    public void uploadBatch(final List<JSONObject> list, final HttpURLConnection httpURLConnection) {
        final boolean flowFlag = BaseEvent.flowFlag;
        this.core.environment.threading().checkBackgroundThread();
        if (list.size() == 0) {
            return;
        }
        final boolean uploadLimitHit = this.uploadLimitHit;
        final StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            boolean committed = false;
            final StoreProvider provider = this.core.storage.getStore();
            // The uploader's monitor is held from the count through saveTo and the store save, so
            // other code synchronizing on the uploader waits for the commit.
            synchronized (this.core.uploader) {
                final ApptimizeEventSink entryStore = provider.getQueries();
                try {
                    entryStore.onEventsSent(list);
                    this.queuedCount = entryStore.getVersion() + this.core.uploader.pendingCount();
                    if (this.queuedCount == 0) {
                        // The limit is lifted only when nothing remains stored or pending in the
                        // uploader.
                        this.uploadLimitHit = false;
                    }
                    if (this.checkCapacity(1)) {
                        this.queueEvent(this.buildTimeRangeRequest(list, httpURLConnection));
                    }
                    if (!Utils.safeEquals(this.pendingUserId, this.currentUserId)) {
                        this.setUserId(this.pendingUserId);
                    }
                    this.core.uploader.saveTo(entryStore);
                    entryStore.reload();
                    committed = true;
                }
                finally {
                    entryStore.save();
                    if (committed) {
                        this.core.uploader.onSaved();
                        if (flowFlag) {
                            this.uploadLimitHit = uploadLimitHit;
                        }
                    }
                    else {
                        this.uploadLimitHit = uploadLimitHit;
                    }
                    this.queuedCount = this.core.storedEntryCount();
                }
            }
        }
        finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }
    
    /**
     * The parsed header time goes to sinceMillis, the batch's first sequence number to untilMillis
     * and its last to intervalMillis. Each stays -1 when it cannot be read; a missing header is
     * only logged.
     */
    private RequestBuilder<?, ?> buildTimeRangeRequest(final List<JSONObject> list, final HttpURLConnection httpURLConnection) {
        this.core.environment.threading().checkBackgroundThread();
        long firstSequence = -1L;
        long lastSequence = -1L;
        try {
            firstSequence = BaseEvent.sequenceNumberOf(list.get(0));
            lastSequence = BaseEvent.sequenceNumberOf(list.get(list.size() - 1));
        }
        catch (JSONException ex) {
            ApptimizeLogger.debugForcedWithThrowable(SdkCore.TAG, strings[6], ex);
        }
        long time = -1L;
        final String headerField = httpURLConnection.getHeaderField(strings[3]);
        if (headerField == null) {
            ApptimizeLogger.info(SdkCore.TAG, strings[4]);
        }
        else {
            try {
                time = new SimpleDateFormat(strings[7]).parse(headerField).getTime();
            }
            catch (ParseException e) {
                ApptimizeLogger.errorWithThrowable(SdkCore.TAG, strings[5] + headerField, e);
                if (BaseEvent.flowFlag) {
                    ApptimizeLogger.info(SdkCore.TAG, strings[4]);
                }
            }
        }
        final TimeRangeRequestBuilder requestBuilder = TimeRangeEvent.defaultBuilder();
        SdkCore.stamp(this.core, requestBuilder);
        SdkCore.attachAttributes(this.core, requestBuilder);
        return requestBuilder.setSinceMillis(time).setUntilMillis(firstSequence).setIntervalMillis(lastSequence);
    }
    
    @Override
    public void flushPendingEventsRequest() {
        this.core.taskRunner.post(new FlushTask(this));
    }
    
    @Override
    public void onExperimentsUpdated(final Set<ExperimentId> set) {
        this.core.taskRunner.post(new ExperimentsTask(this, set));
    }
    
    /**
     * Ends the hold started by FlushTask. Held builders whose experiment id is null or in the
     * given set are written, the rest are skipped, and an upload is requested. It does nothing
     * when no hold is active.
     */
    private void flushPendingEvents(final Set<ExperimentId> set) {
        final boolean flowFlag = BaseEvent.flowFlag;
        if (!this.waitingForFlush) {
            return;
        }
        this.waitingForFlush = false;
        for (final RequestBuilder builder : this.pendingEvents) {
            final ExperimentId experimentId = builder.experimentId();
            if (experimentId != null) {
                if (!set.contains(experimentId)) {
                    if (!flowFlag) {
                        continue;
                    }
                }
            }
            this.writeEvent(builder);
            if (flowFlag) {
                break;
            }
        }
        // Skipped builders never got a sequence number, so discarding them leaves no gap in
        // numbering.
        this.pendingEvents.clear();
        this.core.uploader.requestUpload();
    }
    
    // Starts the worker thread on first use and blocks until it has run a LatchRunnable
    private void ensureWorkerThread() {
        if (!SdkCore.handlerEnabled) {
            return;
        }
        // The worker thread is created once per queue and reused, but every call still waits for a
        // round trip through its looper.
        if (this.workerHandler == null) {
            final WorkerThread workerThread = new WorkerThread(this);
            workerThread.start();
            this.workerHandler = new Handler(workerThread.looper());
        }
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        this.workerHandler.post(new LatchRunnable(this, countDownLatch));
        try {
            countDownLatch.await();
        }
        catch (InterruptedException ex) {}
    }

    /**
     * These static accessors let task classes reach private members; each one forwards to the
     * given queue.
     */
    static void ensureWorkerThread(final AnalyticsQueue queue) {
        queue.ensureWorkerThread();
    }

    static AtomicReference flushLatchOf(final AnalyticsQueue queue) {
        return queue.flushLatch;
    }

    static void setUserId(final AnalyticsQueue queue, final String userId) {
        queue.setUserId(userId);
    }

    static void processEvent(final AnalyticsQueue queue, final RequestBuilder requestBuilder, final Priority priority) {
        queue.processEvent(requestBuilder, priority);
    }

    static void loadPersistedState(final AnalyticsQueue queue) {
        queue.loadPersistedState();
    }

    /**
     * Returns the value it was given.
     */
    static boolean setWaitingForFlush(final AnalyticsQueue queue, final boolean waitingForFlush) {
        queue.waitingForFlush = waitingForFlush;
        return waitingForFlush;
    }

    static void flushPendingEvents(final AnalyticsQueue queue, final Set set) {
        queue.flushPendingEvents(set);
    }

    static QueueControl sinkOf(final AnalyticsQueue queue) {
        return queue.sink;
    }

    // Holds new events back until the experiments are known (see ExperimentsTask).
    static class FlushTask extends Tally {
        final AnalyticsQueue queue;

        FlushTask(final AnalyticsQueue queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            AnalyticsQueue.setWaitingForFlush(this.queue, true);
        }
    }
}
