/*
 * Turns test requests into experiment state on a background executor. submit wraps each call in a
 * PendingRequest and queues it, and it starts a TaskRunnable on ExecutorHolder.executor only when
 * the draining flag flips from false to true. drainQueue folds requests that arrive within 100000
 * ns of each other into one with mergeRequests, then hands the merged request to dispatch.
 * dispatch resolves it from the config the request carries or from the audience in StateHolder,
 * waits for every CheckHandler, and builds an ExperimentConfig2 through visitor pipelines in
 * buildResult. The result is posted as a ResultTask, and currentState holds the last state
 * produced so an unchanged state is not sent again.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Queues test requests, merges requests that arrive close together and dispatches the merged
 * result from a background executor.
 */
public class RequestDispatcher {
    /**
     * Log tag for every message in this class, also passed as the tag to Tasks.post.
     */
    static final String TAG = RequestDispatcher.class.getSimpleName();

    private final HookContext config;
    /**
     * Set once in the constructor and never replaced in this class; the StateHolder it holds is
     * shared mutable state (audience, lock, change flag) read and written by merging and
     * resolving.
     */
    private final AtomicReference<StateHolder> stateHolder = new AtomicReference<>();
    private final List<CheckHandler> handlers;
    private final ResultCollector collector;
    private final LocalStore localStore;
    private final String key;
    private final String appKey;
    private final RequestFilter filter;
    /**
     * Last ExperimentConfig2 handed out; dispatch swaps it atomically and compares references to
     * decide whether the new state goes into the posted result.
     */
    private final AtomicReference<ExperimentConfig2> currentState = new AtomicReference<>();

    /**
     * Copy-on-write, so addCallback can run while another thread iterates the list without
     * disturbing that iteration.
     */
    final List<Callback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Requests waiting for the drain loop; submit adds at the tail and drainQueue polls from the
     * head, so merging follows arrival order.
     */
    private final ConcurrentLinkedQueue<PendingRequest> pending = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment submit schedules a drain task until drainQueue finds the queue empty;
     * it keeps more than one drain from being started by submit at a time.
     */
    private final AtomicBoolean draining = new AtomicBoolean(false);

    public RequestDispatcher(HookContext config,
                             StateHolder stateHolder,
                             List<CheckHandler> handlers,
                             ResultCollector collector,
                             LocalStore localStore,
                             String key,
                             String appKey,
                             RequestFilter filter) {
        this.stateHolder.set(stateHolder);
        this.handlers = handlers;
        this.collector = collector;
        this.localStore = localStore;
        this.key = key;
        this.appKey = appKey;
        this.config = config;
        this.filter = filter;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * Synchronized on this, the same lock drainQueue holds while it polls an empty queue and
     * clears draining. So either the drain loop sees the new request, or it has already cleared
     * the flag and the compareAndSet below succeeds and schedules a new task; a request is never
     * left queued with no drain pending.
     */
    synchronized public void submit(
            RequestMode mode,
            Integer requestId,
            ExperimentConfig experimentConfig,
            boolean forceStartExperiment,
            String userId,
            String sessionId,
            boolean forceRefresh,
            PageSnapshot pageSnapshot,
            Set<Long> requestedExperiments,
            Set<Long> excludedExperiments,
            boolean force,
            Context2 context,
            String source,
            Map<Integer, Integer> mappedResults) {

        PendingRequest pendingRequest = new PendingRequest(
                this,
                mode,
                requestId,
                experimentConfig,
                forceStartExperiment,
                userId,
                sessionId,
                forceRefresh,
                pageSnapshot,
                requestedExperiments,
                excludedExperiments,
                force,
                context,
                source,
                mappedResults);

        pending.add(pendingRequest);

        // Only the caller that flips the flag from false to true schedules work; later submits
        // just queue and rely on the running drain.
        if (draining.compareAndSet(false, true)) {
            ExecutorHolder.executor.execute(new TaskRunnable(this));
        }
    }

    /**
     * Runs until the queue is empty, dispatching one merged request per outer pass; it returns
     * only through the empty-queue branch, which also resets draining.
     */
    final void drainQueue() {
        while (true) {
            PendingRequest next;
            synchronized (this) {
                next = pending.poll();
                if (next == null) {
                    draining.set(false);
                    return;
                }
            }

            // The first request is merged into a fresh PendingRequest so that mergeRequests always
            // has a previous request to fall back on for userId, snapshot and refresh.
            PendingRequest merged = mergeRequests(new PendingRequest(this), next);
            while (true) {
                // Stops collecting only when the queue is empty and at least 100000 ns have passed
                // since the most recently folded request was enqueued; any request arriving inside
                // that window joins the same dispatch.
                if (pending.peek() == null
                        && Utils.absoluteDifference(next.enqueuedAt, System.nanoTime()) >= 100000L) {
                    break;
                }

                // Fold in everything that was queued in the meantime
                while (pending.peek() != null) {
                    next = pending.poll();
                    merged = mergeRequests(merged, next);
                    if (BuildFlags.flag) {
                        break;
                    }
                }

                // Time left in the window. Example: the last request was enqueued 40000 ns ago, so
                // remaining is 60000, millis is 0 and nanos is 60000, and the thread sleeps that
                // long before checking the queue again.
                long remaining = 100000L - Utils.absoluteDifference(next.enqueuedAt, System.nanoTime());
                if (remaining > 0L) {
                    long millis = remaining / 1000000L;
                    long nanos = remaining - millis * 1000000L;
                    // An interrupted sleep is ignored; the loop simply re-checks the queue and the
                    // elapsed time.
                    try {
                        Thread.sleep(millis, (int) nanos);
                    } catch (InterruptedException e) {
                    }
                }
                if (BuildFlags.flag) {
                    break;
                }
            }

            dispatch(merged);
        }
    }

    /**
     * Combines the running merged request with the next one. Most fields come from next, while
     * userId and snapshot fall back to merged when next lacks them, and refresh is true if either
     * request set it.
     */
    private PendingRequest mergeRequests(PendingRequest merged, PendingRequest next) {
        ApptimizeLogger.debugRemote(TAG, messages[14] + next.requestId);

        RequestMode mode = next.mode;
        // Starts as null; the default branch leaves it null, so a mode outside cases 1 to 6 yields
        // a merged request without a config.
        ExperimentConfig experimentConfig = null;
        boolean flag = next.flag;
        Set<Long> requestedIds = next.requestedIds;
        Set<Long> excludedIds = next.excludedIds;
        // Cases are chosen through EnumOrdinalMap.ordinalMap, which maps each RequestMode ordinal
        // to a case number, not directly by enum constant.
        switch (EnumOrdinalMap.ordinalMap[next.mode.ordinal()]) {
            case 1: {
                Audience audience = new Audience(
                        appKey,
                        next.userId,
                        next.sessionId,
                        config.getIdentity().getPrimaryId(),
                        config.getIdentity().getSecondaryId(),
                        next.experimentConfig,
                        next.requestedIds,
                        next.excludedIds,
                        Utils.getClassName(),
                        next.flag);
                // Records the audience before testing hasChanges. If the holder reports changes,
                // next is dropped and the previous merged request is returned as it was.
                stateHolder.get().record(audience, false);
                if (stateHolder.get().hasChanges()) {
                    ApptimizeLogger.debugRemote(TAG, messages[16]);
                    return merged;
                }
                mode = RequestMode.REFRESH;
                experimentConfig = next.experimentConfig;
                break;
            }
            // Locks the state holder and turns the request into a REFRESH that carries next's
            // config.
            case 2:
                stateHolder.get().setLocked(true);
                ApptimizeLogger.info(TAG, messages[13]);
                mode = RequestMode.REFRESH;
                experimentConfig = next.experimentConfig;
                break;
            // Unlocks and rebuilds the request from the stored audience. With no stored audience
            // the config becomes null and the flag false, while the ids stay those of next.
            case 3: {
                stateHolder.get().setLocked(false);
                Audience audience = stateHolder.get().getAudience();
                mode = RequestMode.REFRESH;
                experimentConfig = audience != null ? (ExperimentConfig) audience.getConfig() : null;
                flag = audience != null ? audience.getFlag().booleanValue() : false;
                requestedIds = audience != null ? audience.getRequestedIds() : requestedIds;
                excludedIds = audience != null ? audience.getExcludedIds() : excludedIds;
                break;
            }
            case 4:
            case 5:
            case 6:
                // REFRESH is sticky: once an earlier request made the merged mode REFRESH, a later
                // request in these cases keeps it REFRESH instead of replacing it with its own
                // mode.
                mode = merged.mode == RequestMode.REFRESH ? RequestMode.REFRESH : next.mode;
                experimentConfig = next.experimentConfig;
                break;
            default:
                break;
        }
        ApptimizeLogger.debugRemote(TAG, messages[15] + mode);

        // A null or empty userId on next keeps the earlier one. Example: merged has "a" and next
        // has "", so the result keeps "a".
        String userId = next.userId != null && !next.userId.isEmpty() ? next.userId : merged.userId;
        PageSnapshot snapshot = next.snapshot != null ? next.snapshot : merged.snapshot;

        return new PendingRequest(
                this,
                mode,
                next.requestId,
                experimentConfig,
                flag,
                userId,
                next.sessionId,
                merged.refresh || next.refresh,
                snapshot,
                requestedIds,
                excludedIds,
                next.force,
                next.context,
                next.source,
                next.mappedResults);
    }

    /**
     * Resolves a merged request into at most one ResultTask post. Modes in cases 1 to 3 and 6
     * produce no result and fall through to the empty reply at the end.
     */
    private void dispatch(PendingRequest request) {
        ApptimizeLogger.debugRemote(TAG, messages[2] + request.requestId);

        RequestResult result = null;
        switch (EnumOrdinalMap.ordinalMap[request.mode.ordinal()]) {
            case 1:
            case 2:
            case 3:
                ApptimizeLogger.info(TAG, messages[0] + request.mode);
                break;
            case 4:
                result = resolveFromServer(request);
                break;
            case 5:
                result = resolveFromCache(request);
                break;
            case 6:
                if (BuildFlags.flag) {
                    ApptimizeLogger.info(TAG, messages[0] + request.mode);
                }
                break;
            default:
                break;
        }

        if (result != null) {
            // getAndSet records the new state and returns the old one in one atomic step; the
            // reference comparison then decides whether the state is sent or replaced by null in
            // the posted result.
            ExperimentConfig2 previous = this.currentState.getAndSet(result.state);


            if (result.state != previous)
                postResult(request.requestId, result.snapshot, stateHolder.get().hasChanges(), result.state, request.mappedResults);
            else
                postResult(request.requestId, result.snapshot, stateHolder.get().hasChanges(), null, request.mappedResults);

            ApptimizeLogger.verboseForced(TAG, messages[1] + currentState.get().getEnabledKeys());
            ApptimizeLogger.infoForced(TAG, messages[3]);
            if (!BuildFlags.flag) {
                return;
            }
        }
        // When no result was built, the requester still receives a reply under its requestId, with
        // a null snapshot and a null state.
        postResult(request.requestId, null, stateHolder.get().hasChanges(), null, request.mappedResults);
    }

    /**
     * Returns null when the request carries no config or a SERVER check fails. Otherwise it builds
     * a result from either the incoming config or the stored one.
     */
    private RequestResult resolveFromServer(PendingRequest pendingRequest) {
        if (pendingRequest.experimentConfig == null) {
            ApptimizeLogger.debug(TAG, messages[5]);
            return null;
        }

        StateHolder stateHolder = this.stateHolder.get();
        ExperimentConfig config = pendingRequest.experimentConfig;
        Audience audience = new Audience(
                appKey,
                pendingRequest.userId,
                pendingRequest.sessionId,
                this.config.getIdentity().getPrimaryId(),
                this.config.getIdentity().getSecondaryId(),
                config,
                pendingRequest.requestedIds,
                pendingRequest.excludedIds,
                Utils.getClassName(),
                pendingRequest.flag);

        // The incoming config's priority is kept even if the stored config wins below, and it sets
        // the context version passed to buildResult.
        int priority = config.getPriority();
        Audience stored = stateHolder.getAudience();
        // The stored config wins unless refresh is set: it wins when it has a higher priority, or
        // an equal priority with the same user and session. Example: incoming priority 3 against
        // stored 5 keeps the stored config and leaves the stored audience alone. Incoming 5
        // against stored 5 for a different user takes the incoming config and saves the new
        // audience.
        if (!pendingRequest.refresh
                && stored != null
                && stored.getConfig() != null
                && (priority < stored.getConfig().getPriority()
                        || priority == stored.getConfig().getPriority()
                                && Utils.safeEquals(audience.getUserId(), stored.getUserId())
                                && Utils.safeEquals(audience.getSessionId(), stored.getSessionId()))) {
            ApptimizeLogger.debugRemote(TAG, messages[6]);
            config = (ExperimentConfig) stored.getConfig();
            if (BuildFlags.flag) {
                ApptimizeLogger.debugRemote(TAG, messages[4]);
                stateHolder.setAudience(audience);
            }
        } else {
            ApptimizeLogger.debugRemote(TAG, messages[4]);
            stateHolder.setAudience(audience);
        }

        // Checks run against the config the request brought, even when the stored config was
        // chosen above.
        if (!awaitCheck(CheckType.SERVER, pendingRequest.experimentConfig, pendingRequest.context)) {
            ApptimizeLogger.debug(TAG, messages[7]);
            return null;
        }

        return buildResult(
                config,
                pendingRequest.snapshot,
                audience,
                pendingRequest.excludedIds,
                pendingRequest.force,
                pendingRequest.context.withVersion(priority),
                pendingRequest.source);
    }

    /**
     * Rebuilds a result from the audience saved in StateHolder. It needs that audience to exist
     * and to hold an ExperimentConfig, and the CACHE checks to pass.
     */
    private RequestResult resolveFromCache(PendingRequest pendingRequest) {
        StateHolder state = this.stateHolder.get();
        Audience last = state.getAudience();

        if (last == null) {
            ApptimizeLogger.warning(TAG, messages[9]);
            return null;
        }

        ConfigNode root = last.getConfig();
        if (!(root instanceof ExperimentConfig)) {
            ApptimizeLogger.warning(TAG, messages[10]);
            return null;
        }

        if (!awaitCheck(CheckType.CACHE, root, pendingRequest.context)) {
            ApptimizeLogger.debug(TAG, messages[12]);
            return null;
        }

        ApptimizeLogger.debug(TAG, messages[11]);
        // The audience is read again after the checks, because they block and another request may
        // have stored a newer one meanwhile. If the latest audience is missing, has no config, or
        // has a higher priority than root, nothing is returned. Example: root priority 4 and
        // latest priority 6 gives null.
        Audience latest = state.getAudience();
        if (latest != null
                && latest.getConfig() != null
                && latest.getConfig().getPriority() <= root.getPriority()) {
            return buildResult(
                    (ExperimentConfig) root,
                    pendingRequest.snapshot,
                    last,
                    pendingRequest.excludedIds,
                    pendingRequest.force,
                    pendingRequest.context,
                    pendingRequest.source);
        }
        return null;
    }

    /**
     * Evaluates experimentConfig against the enriched context and snapshot. It fills the variant,
     * flag and page maps through the visitor pipelines and wraps them in a new PageSnapshot and
     * ExperimentConfig2.
     */
    private RequestResult buildResult(ExperimentConfig experimentConfig,
                                      PageSnapshot snapshot,
                                      Audience audience,
                                      Set<Long> excluded,
                                      boolean forced,
                                      Context2 context,
                                      String source) {
        // Starts from the snapshot's existing entries; pages the pipeline does not re-produce are
        // appended in the loop further down.
        List<PageEntry> mergedExclusions = new ArrayList<>(snapshot.getEntries());
        Map<Long, PageEntry> snapshotResults = snapshot.getPages();
        Context2 enrichedContext = context.withVersion(experimentConfig.getPriority());
        // load must run before getValues so that the flags added to the context reflect this
        // config's entries.
        localStore.load(experimentConfig.getEntries(), enrichedContext);
        enrichedContext = enrichedContext.withFlags(this.localStore.getValues());
        enrichedContext = enrichedContext.withGroups(filter.getValues());

        Map<String, Variant> variantMap = new HashMap<>();
        Map<String, Variant> flagMap = new HashMap<>();
        Map<String, Long> flagNameById = new HashMap<>();
        Map<Long, PageEntry> checkResults = new HashMap<>();
        Set<Long> waitingForResult = new HashSet<>();
        Set<Long> forwarded = new HashSet<>();
        List<Experiment> experiments = new ArrayList<>();
        Session session = Session.create();

        // True when at least one top-level condition fails or evaluates to null. With null
        // conditions, allMatch returns true, so this is false.
        boolean anyAudience = !allMatch(experimentConfig.getConditions(), enrichedContext);

        // The simple pipeline fills flagMap, flagNameById and experiments only when nothing is
        // excluded or the request is forced.
        if (excluded.isEmpty() || forced) {
            buildSimplePipeline(
                    experimentConfig,
                    flagMap,
                    flagNameById,
                    experiments,
                    enrichedContext,
                    config);
        }

        Set<String> checkTypes = collectKeys(
                experimentConfig,
                excluded,
                enrichedContext);

        buildPipeline(
                experimentConfig,
                snapshotResults,
                checkResults,
                variantMap,
                waitingForResult,
                flagNameById,
                experiments,
                session,
                excluded,
                enrichedContext,
                key,
                source,
                config);

        // An extra's experiment is added when any of its matchers matches, or when all of its
        // conditions pass and so did all the top-level conditions.
        for (Element element : experimentConfig.getExtras()) {
            if (anyMatch(element.getMatchers(), enrichedContext)
                    || allMatch(element.getConditions(), enrichedContext) && !anyAudience) {
                experiments.add(element.getExperiment());
            }
            if (BuildFlags.flag) {
                break;
            }
        }

        // Snapshot pages missing from checkResults are carried over as exclusions, so they survive
        // in the new snapshot.
        for (Map.Entry<Long, PageEntry> entry : snapshotResults.entrySet()) {
            if (!checkResults.containsKey(entry.getKey())) {
                mergedExclusions.add(entry.getValue());
            }
            if (BuildFlags.flag) {
                break;
            }
        }

        // Session results are passed to the collector once the full pipeline has run.
        collector.collect(session.getResults());

        PageSnapshot resultSnapshot = new PageSnapshot(
                checkResults,
                mergedExclusions, -1L);

        ExperimentConfig2 result = new ExperimentConfig2(
                audience,
                variantMap,
                flagMap,
                flagNameById,
                waitingForResult,
                excluded,
                checkTypes,
                experiments,
                source,
                stateHolder.get().hasChanges(),
                experimentConfig.getPriority());

        return new RequestResult(this, resultSnapshot, result);
    }

    /**
     * Fans a check out to every handler and blocks until the latch reaches zero. The latch starts
     * at the handler count and is shared, along with the passed flag, by each CountdownCallback.
     * With no handlers the count is 0 and the result is true at once.
     */
    private boolean awaitCheck(CheckType type, ConfigNode node, Context2 context) {
        CountDownLatch countDownLatch = new CountDownLatch(
                handlers.size());
        AtomicBoolean passed = new AtomicBoolean(true);
        for (CheckHandler handler : handlers) {
            handler.check(type, node, context, new CountdownCallback(this, countDownLatch, passed));
            if (BuildFlags.flag) {
                break;
            }
        }
        // Interrupts do not end the wait; await is retried until the count reaches zero. A handler
        // that never reports back therefore keeps this thread waiting.
        while (countDownLatch.getCount() > 0L) {
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (BuildFlags.flag) {
                    break;
                }
            }
        }
        return passed.get();
    }

    /**
     * Returns true at the first condition that evaluates to TRUE; a null evaluation counts as no
     * match, and an empty list gives false.
     */
    private static boolean anyMatch(List<Condition> conditions, Context2 context) {
        boolean buildFlag = BuildFlags.flag;
        for (Condition c : conditions) {
            Boolean match = c.evaluate(context);
            if (match != null && match) return true;
            if (buildFlag) break;
        }
        return false;
    }

    /**
     * A null list counts as all matching, while any condition that evaluates to null or false
     * makes the result false; an empty list gives true.
     */
    private static boolean allMatch(List<Condition> conditions, Context2 context) {
        boolean buildFlag = BuildFlags.flag;
        if (conditions == null) {
            return true;
        }
        for (Condition c : conditions) {
            Boolean passed = c.evaluate(context);
            if (passed == null || !passed)
                return false;
            if (buildFlag) break;
        }
        return true;
    }

    /**
     * Walks the config with a KeyVisitor whose stages are an excluded-id SetFilter and a context
     * ConfigSource. It returns the key set the KeyCollector gathered during that walk.
     */
    private static Set<String> collectKeys(ExperimentConfig experimentConfig,
                                           Set<Long> excluded,
                                           Context2 context) {
        KeyCollector collector = new KeyCollector();
        SetFilter keyFilter = collector.filter = new SetFilter(excluded);
        ConfigSource source = collector.configSource = new ConfigSource(context);
        BaseRule root = new KeyVisitor(collector);
        root.add(keyFilter);
        root.add(source);
        experimentConfig.accept(root);
        return collector.keys;
    }

    /**
     * Wires the stages of the full pipeline and walks the config once with ResultCodeFilter as the
     * visitor. Results are written into the maps and sets the caller passed in.
     */
    private static void buildPipeline(ExperimentConfig experimentConfig,
                                      Map<Long, PageEntry> snapshotResults,
                                      Map<Long, PageEntry> checkResults,
                                      Map<String, Variant> resolvedVariants,
                                      Set<Long> flagIds,
                                      Map<String, Long> flagNameById,
                                      List<Experiment> experiments,
                                      Session session,
                                      Set<Long> excluded,
                                      Context2 context,
                                      String key,
                                      String source,
                                      HookContext config) {
        ExperimentEventProcessor eventProcessor = new ExperimentEventProcessor(
                snapshotResults,
                checkResults,
                flagIds,
                resolvedVariants,
                flagNameById,
                experiments,
                config);
        HeadStage head = new HeadStage(null);
        SessionStage sessionStage = new SessionStage(session);
        StageChain stages = new StageChain(
                head,
                new StageChain(eventProcessor, sessionStage));
        ConfigSource configSource = new ConfigSource(context);
        ThresholdFilter experimentFilter = new ThresholdFilter();
        ActivationChecker activationChecker = new ActivationChecker();
        SetFilter eventFilter = new SetFilter(excluded);
        ReportStage reportStage = new ReportStage();
        ResultCodeFilter resultCodeFilter = new ResultCodeFilter(
                key,
                source,
                stages);
        resultCodeFilter.add(configSource);
        resultCodeFilter.add(eventFilter);
        resultCodeFilter.add(experimentFilter);
        resultCodeFilter.add(activationChecker);
        resultCodeFilter.add(reportStage);
        // Every cross-reference between stages is assigned before experimentConfig.accept, because
        // the stages use each other only during that walk.
        activationChecker.experimentState = experimentFilter;
        activationChecker.configSource = configSource;
        activationChecker.userState = eventFilter;
        experimentFilter.resultFilter = resultCodeFilter;

        head.configSource = configSource;
        head.filter = eventFilter;
        head.activationChecker = activationChecker;

        sessionStage.activationChecker = activationChecker;

        ExperimentEventProcessor.setReportStage(eventProcessor, reportStage);
        ExperimentEventProcessor.setActivationChecker(eventProcessor, activationChecker);

        // The single walk that fills snapshotResults-derived checkResults, resolvedVariants,
        // flagIds, flagNameById, experiments and session.
        experimentConfig.accept(resultCodeFilter);
    }

    /**
     * Lighter variant of buildPipeline that fills only variants, lookup and experiments, through a
     * SimpleBuilder linked to a ConfigSource and a SimpleStage.
     */
    private static void buildSimplePipeline(ExperimentConfig experimentConfig,
                                            Map<String, Variant> variants,
                                            Map<String, Long> lookup,
                                            List<Experiment> experiments,
                                            Context2 context,
                                            HookContext config) {

        SimpleBuilder simpleBuilder = new SimpleBuilder(
                variants,
                lookup,
                experiments,
                config);

        SimpleStage simpleStage = new SimpleStage();
        simpleBuilder.stage = simpleStage;

        ConfigSource configSource = simpleBuilder.configSource = new ConfigSource(
                context);

        // The chain is built with configSource before simpleStage and walked once over the config.
        experimentConfig.accept(new SimpleChain(simpleBuilder)
                .add(configSource)
                .add(simpleStage));
    }

    /**
     * Packs the reply into a ResultTask with this dispatcher and posts it through Tasks under TAG.
     * It is called from dispatch exactly once per path taken.
     */
    private void postResult(int requestId, PageSnapshot snapshot, boolean hasChanges, ExperimentConfig2 state, Map<Integer, Integer> indexMap) {
        ApptimizeLogger.debugRemote(TAG, messages[8] + requestId);

        ResultTask resultTask = new ResultTask(
                this,
                requestId,
                snapshot,
                state,
                indexMap);

        Tasks.post(TAG, resultTask);
    }

    // Strings are stored XOR-masked with a repeating five-character key.
    private static String decode(String masked) {
        // XOR is its own inverse, so applying the same per-position masks a second time restores
        // the input.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask depends only on the character's position modulo 5, so the pattern repeats
            // every five characters.
            switch (index % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 9;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 9;
                    break;
                default:
                    mask = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Log message table indexed by position in the logging calls above; each entry is decoded
     * once, when the class is initialized.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
}
