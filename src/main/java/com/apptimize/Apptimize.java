/*
 * Static facade over one Core built by setup. setup creates the manager and a Core, registers the
 * lifecycle tracker on the main looper, runs Core.startParts on the Core's single worker thread
 * and waits for it, and only then publishes core and starts the manager. The read calls build a
 * new provider from core.options on every call. The attribute setters hand a SetAttributeTask to
 * Core.dispatch, which blocks the caller until the worker has run it. Core also serves as the
 * HookContext passed to the parts, supplying identity, scheduling, session number and clock. The
 * static disabled flag and the core reference back isDisabledFor and isStartedFor.
 */
package com.apptimize;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's static entry point.
 */
public final class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static final String LOG_TAG = TAG;

    // Opaque flags read by loops elsewhere.
    static int flowMode;
    static int singlePassMode;

    // The running SDK; set when it starts.
    static volatile Core core;
    // The global user attributes.
    static volatile EventTracker attributeStore;
    // Set once the SDK was turned off in this process.
    static volatile boolean disabled;

    private Apptimize() {
    }

    /**
     * Returned as an EnumSet by getMetadataStateFlags.
     */
    public enum ApptimizeMetadataStateFlags {
        AVAILABLE, UP_TO_DATE, REFRESHING
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable);
    }

    /** The started SDK: the service locator whose dispatcher runs the public calls on the SDK thread. */
    static final class Core implements HookContext {
        final Context context;
        final ApptimizeManager manager;
        private final EventRecorder errorReporter;
        /**
         * One instance, which every timerFactory() call returns.
         */
        private final TimerFactory timerFactory = new TimerFactory();
        /**
         * Starts at 0 and is raised by the session-start listener that startParts adds, and
         * getSession reads it live.
         */
        private final AtomicInteger sessionId = new AtomicInteger();
        /**
         * The thread factory records it when the executor first creates its thread, so it is null
         * until the first dispatch, which therefore always queues. It is volatile so every thread
         * calling dispatch or checkThread reads the recorded thread.
         */
        private volatile Thread workerThread;
        /**
         * A single thread, so dispatched tasks run one at a time in the order they were submitted.
         */
        private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
            workerThread = new Thread(runnable, TAG);
            return workerThread;
        });
        private UploadTask uploadTask;
        // The current experiment state, set whenever a new one is applied.
        volatile ExperimentConfig2 state;
        // The options the app started the SDK with.
        final ApptimizeOptions options;
        // The parts that start() sets going.
        SdkStateCache stateCache;
        ActivityLifecycleTracker lifecycle;
        ConnectivityMonitor connectivity;
        DevicePairingManager pairing;
        PageSyncManager pageSync;
        ImageLoader imageLoader;

        /**
         * Only stores its arguments, and startParts later creates the parts on the worker thread.
         */
        Core(Context context, ApptimizeManager manager, EventRecorder errorReporter, ApptimizeOptions options) {
            this.context = context;
            this.manager = manager;
            this.errorReporter = errorReporter;
            this.options = options;
        }

        /**
         * Returns the Core itself, so public calls reach Core.dispatch.
         */
        HookContext getDispatcher() {
            return this;
        }

        @Override
        public DeviceIds getIdentity() {
            // Each call makes a new object whose getters read storage when they are called, so
            // nothing is cached here, and the primary-id lookup also receives this Core.
            return new DeviceIds() {
                @Override
                public String getPrimaryId() {
                    return Storage.getStoredId(context, Core.this);
                }

                @Override
                public String getSecondaryId() {
                    return Storage.getStoredKey(context);
                }
            };
        }

        @Override
        public EventRecorder getErrorReporter() {
            return errorReporter;
        }

        @Override
        public DiskExecutor getDiskExecutor() {
            // Runs every task inline on the caller's thread and always reports itself available.
            return new DiskExecutor() {
                @Override
                public boolean isAvailable() {
                    return true;
                }

                @Override
                public void runAndWait(Runnable task) {
                    task.run();
                }
            };
        }

        @Override
        public TimerFactory timerFactory() {
            return timerFactory;
        }

        @Override
        public ProcessContext getScheduler() {
            // checkThread throws IllegalStateException, carrying the calling thread's name, from
            // any thread other than the worker, and isPrimary asks the manager whether this is the
            // main process.
            return new ProcessContext() {
                @Override
                public void checkThread() {
                    if (Thread.currentThread() != workerThread) {
                        throw new IllegalStateException(Thread.currentThread().getName());
                    }
                }

                @Override
                public boolean isPrimary() {
                    return manager.isMainProcess();
                }
            };
        }

        @Override
        public AppSession getSession() {
            // Returns a reference to the counter's get, so an AppSession that is held onto still
            // reports later sessions.
            return sessionId::get;
        }

        @Override
        public TimeSource getTimeSource() {
            // Wall-clock milliseconds, read on every call.
            return System::currentTimeMillis;
        }

        @Override
        public UploadTask getUploadTask() {
            return uploadTask;
        }

        @Override
        public void dispatch(Runnable task) {
            // A call made on the worker itself runs inline, because waiting on a future queued
            // behind the current task of a one-thread executor would never finish. From any other
            // thread the caller blocks until the task is done. If the wait is interrupted, the
            // interrupt flag is restored and the method returns while the task may still run
            // later. A failure inside the task is logged with its cause and not rethrown, so
            // callers such as setUserAttribute never see it.
            if (Thread.currentThread() == workerThread) {
                task.run();
                return;
            }
            try {
                worker.submit(task).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                ApptimizeLogger.errorWithThrowable(TAG, e.getMessage(), e.getCause());
            }
        }

        // Creates the parts on the SDK thread, where their stores expect to be used.
        void startParts(LifecycleTracker monitor, String appKey) {
            // Order matters here: settings come first, the state cache needs the debuggable flag,
            // the lifecycle tracker needs the cache, and the image loader needs the connectivity
            // monitor.
            SettingsStore.init(this);
            boolean debuggable = Storage.isDebuggable(context, this);
            stateCache = new SdkStateCache(context, this, manager.isMainProcess(), debuggable);
            lifecycle = new ActivityLifecycleTracker(monitor, this, stateCache);
            // This listener is what advances sessionId; without it, getSession would stay at 0.
            lifecycle.addListener(new ActivityListener() {
                @Override
                public void onSessionStart() {
                    sessionId.incrementAndGet();
                }

                @Override
                public void onActivityVisible(Activity activity) {
                }
            });
            connectivity = new ConnectivityMonitor(context, null, this);
            imageLoader = new ImageLoader(context, ExecutorHolder.executor, connectivity, this);
            // The app key is passed for two parameters, together with an empty Properties.
            pairing = new DevicePairingManager(context, this, Environment.DEFAULT.name(), appKey, appKey, null,
                    options, new Properties());
            // the parts kept in the event database
            Environment2 database = EventDatabaseHelper.getInstance(context, Environment.DEFAULT,
                    new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
            // pageSync and attributeStore share one database whose executor has one thread and an
            // unbounded queue, so its jobs run one at a time in order.
            pageSync = new PageSyncManager(database, this);
            // Setting the static store here is what makes attributesUpdated do anything, since
            // before this that call is a no-op.
            attributeStore = new EventTracker(database, this);
        }
    }

    /**
     * Starts the SDK for the app: call once, from the Application, with the app key and the options.
     * A Context that is not the Application is refused.
     */
    public static synchronized void setup(Context context, String appKey, ApptimizeOptions options) {
        // setup is synchronized, so this check makes every later call a no-op, and the options of
        // a later call are ignored.
        if (core != null) {
            return;
        }
        EventRecorder errorReporter = new EventRecorder();
        ApptimizeManager manager = new ApptimizeManager(errorReporter);
        manager.initialize(context);
        final Core started = new Core(context, manager, errorReporter, options);
        // the activity callbacks are registered on the main thread
        LifecycleTracker monitor = LifecycleTracker.create(context, new RequestQueue(Looper.getMainLooper()));
        // dispatch blocks until startParts has run on the worker, so the parts exist before core
        // is published. Because core is volatile, a thread that reads a non-null core also sees
        // the parts.
        started.dispatch(() -> started.startParts(monitor, appKey));
        core = started;
        // The manager starts only after core is visible to other threads.
        manager.start();
        log(appKey);
    }

    /** True when the current experiment state turns the feature flag of that name on. */
    public static boolean isFeatureFlagOn(String name) {
        // A fresh provider is built on every call, and core is read without a null check, so setup
        // must already have run.
        return new BooleanVariableProvider(name, core.options).get();
    }

    /** The integer variable of that name, or the default when no experiment sets it. */
    public static int getIntegerVariable(String name, int defaultValue) {
        return new IntVariableProvider(defaultValue, name, core.options).get();
    }

    /** The double variable of that name, or the default when no experiment sets it. */
    public static double getDoubleVariable(String name, double defaultValue) {
        return new DoubleVariableProvider(defaultValue, name, core.options).get();
    }

    /** The anonymous id of this installation. */
    public static String getAnonymousUserId() {
        // Unlike the variable getters, this provider takes no options.
        return new NameProvider().get();
    }

    /** The stored key of this installation (its secondary id). */
    public static String getStoredKey() {
        return new StringVariableProvider().get();
    }

    /** The tests this user is enrolled in, by test name; null before any experiment state. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return new TestInfoMapProvider(core.options).get();
    }

    public static EnumSet<ApptimizeMetadataStateFlags> getMetadataStateFlags() {
        return new MetadataFlagsProvider().get();
    }

    /** The variants of the current experiments, by variant id. */
    public static Map<Long, Map<String, Object>> getVariants() {
        return new EventMapProvider(core.options).get();
    }

    /** Runs this user's variant of the code-block test (the baseline when none), rethrowing what it throws. */
    public static void runTest(String testName, ApptimizeTest test) {
        // The provider returns what the test threw instead of throwing it, and this rethrows it
        // unchanged; a null result means there is nothing to rethrow.
        RuntimeException thrown = new TestExceptionProvider(test, testName, core.options).get();
        if (thrown != null) {
            throw thrown;
        }
    }

    public static void setUserAttribute(String name, String value) {
        // The caller blocks until the task has run on the worker, and a failure inside the task is
        // only logged.
        core.getDispatcher().dispatch(new SetAttributeTask(name, value));
    }

    public static void setUserAttribute(String name, int value) {
        // The typed overloads differ only in the value they give SetAttributeTask.
        core.getDispatcher().dispatch(new SetAttributeTask(name, value));
    }

    public static void setUserAttribute(String name, double value) {
        core.getDispatcher().dispatch(new SetAttributeTask(name, value));
    }

    public static void setUserAttribute(String name, boolean value) {
        core.getDispatcher().dispatch(new SetAttributeTask(name, value));
    }

    /**
     * Logs at info level under the class tag, and is also used to report the names of refused API
     * calls.
     */
    static void log(String message) {
        ApptimizeLogger.info(TAG, message);
    }

    // The attributes changed: have them saved and shared with the other processes.
    static void attributesUpdated() {
        // Reads the field once into a local, so the null check and the call use the same store.
        EventTracker store = attributeStore;
        if (store != null) {
            store.requestUpdate();
        }
    }

    // The kill switch was turned on by the server: stop the SDK.
    static void onSdkStateEnabled() {
        disable();
    }

    static synchronized void disable() {
        // Only raises the flag: nothing shown resets it, and the Core and its worker keep running.
        disabled = true;
    }

    // True when the named call cannot run because the SDK is off.
    static boolean isDisabledFor(String api) {
        // Logs the API name only when refusing, then returns the flag. For example, once disable()
        // has run, isDisabledFor("x") logs "x" and returns true.
        if (disabled) {
            log(api);
        }
        return disabled;
    }

    // True when the SDK was started, so the named call can run.
    static boolean isStartedFor(String api) {
        // core is assigned only near the end of setup, so this returns false while setup is still
        // running.
        if (core == null) {
            log(api);
            return false;
        }
        return true;
    }
}
