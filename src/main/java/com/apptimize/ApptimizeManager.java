/*
 * Coordinates a per-process worker and message channel, and swaps both out when initialize is
 * called. Before initialize, placeholder implementations take every call, and every process counts
 * as the main one. Initialize needs an Application context. It creates a named inter-process lock
 * and a single-thread executor, and replaces the worker with a ProcessWorker. After that only the
 * main process keeps a MessageHub; elsewhere the messenger field is null, so methods that use it
 * first check isMainProcess, isReady or null. Task routing runs callbacks inline or on the
 * executor, depending on the calling thread.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class ApptimizeManager {

    /**
     * Read by index 0 to 8 as log and exception text; filled once at class load, so every later
     * read sees decoded values.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        // Each entry is decoded on its own, so the key cycle restarts at position zero for every
        // string.
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // strings are stored XOR-ed with a repeating five-value key; the first character is always processed
    private static String decode(String encoded) {
        // Works on a copy of the characters and builds a new string from it.
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            // Example: position 7 gives 7 % 5 = 2, so that character is XOR-ed with 100; the key
            // pattern repeats every five characters.
            switch (position % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        // Interning makes equal decoded strings share one pooled instance.
        return new String(chars).intern();
    }

    /**
     * Receives LOCK_FAILURE and NOT_MAIN_PROCESS records, and is passed on to the hub and the
     * process worker.
     */
    private final EventRecorder errorReporter;
    /**
     * Starts as an InitialWorker and is replaced in initialize; lifecycle, listener and
     * recordEvent calls all go to whichever worker is current.
     */
    private Worker worker;
    /**
     * ConcurrentHashMap allows registration and lookup from different threads; registering a name
     * again replaces the earlier handler, and a null name or handler throws NullPointerException.
     */
    private final Map<String, Clock> eventHandlers = new ConcurrentHashMap<String, Clock>();
    /**
     * An InitialMessageSink until initialize, then a MessageHub in the main process and null in
     * any other process.
     */
    private MessageSink messenger;

    /**
     * Static, so it is shared by every manager; when true, a callback already run inline is also
     * handed to the background path.
     */
    public static boolean dispatching = false;

    private boolean initialized = false;
    /**
     * Used by runLocked; replaced by a named lock once initialize has a context.
     */
    private InterProcessLock processLock = new DefaultInterProcessLock();

    private Context context;

    private boolean started = false;

    private boolean tracing = false;

    /**
     * Null until initialize; runInBackground only touches it when initialized is true.
     */
    private ExecutorService executor = null;

    /**
     * Tasks handed in from this thread run inline instead of being queued
     */
    AtomicLong ownerThreadId = new AtomicLong();

    private static final String logTag = ApptimizeManager.class.getSimpleName();

    /**
     * Cached result of the process-name comparison; processChecked makes the lookup happen at most
     * once after initialization.
     */
    private boolean inMainProcess = false;
    private boolean processChecked = false;

    private int pid;

    /**
     * Installs a placeholder worker and sink, so calls made before initialize still have targets.
     */
    public ApptimizeManager(EventRecorder eventLogger) {
        pid = android.os.Process.myPid();
        errorReporter = eventLogger;
        worker = new InitialWorker(this);
        messenger = new InitialMessageSink();
        Clock.attach(this);
    }

    public void registerHandler(String name, Clock handler) {
        eventHandlers.put(name, handler);
        // The worker is notified after the put, so it can already find the new handler through
        // getHandler.
        worker.onHandlerRegistered();
    }

    public void initialize(Context context) {
        if (!(context instanceof Application)) {
            throw new IllegalArgumentException(strings[3]);
        }
        this.context = context;
        // Replaces the default lock, so runLocked now coordinates through a lock built from the
        // application context.
        this.processLock = new NamedInterProcessLock(context, strings[2]);
        // Must be set before the isMainProcess call below; while initialized is false that method
        // returns true without comparing process names.
        initialized = true;

        // One thread means submitted background tasks run one at a time in submission order.
        executor = Executors.newSingleThreadExecutor();

        // only the main process gets a message hub
        if (isMainProcess()) {
            messenger = new MessageHub(this, context, errorReporter, getPid(), true);
        } else {
            messenger = null;
        }
        // Every process gets a ProcessWorker; only the sink differs between main and secondary
        // processes.
        worker = new ProcessWorker(this, context, errorReporter, getPid(), MessageHub.getSharedMessenger());
        worker.initialize();
        ApptimizeLogger.debugRemote(logTag, strings[4]);
    }

    public Messenger getMessenger() {
        // Null before initialize and in secondary processes.
        return initialized && messenger != null ? messenger.getMessenger() : null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isMainProcess() {

        // If Apptimize hasn't been initialized yet, we don't have enough information to determine
        // if this is the app's main process.
        if (!initialized) {
            // Not cached, so the real check runs on the first call after initialization.
            return true;
        }

        if (!processChecked) {
            inMainProcess = Storage.getServiceProcessName(context, ApptimizeService.class.getName())
                    .equals(Storage.getCurrentProcessName(context));
            // Once set, the result is never recomputed for the life of this manager.
            processChecked = true;
            ApptimizeLogger.debugRemote(logTag, strings[7]
                    + Storage.getServiceProcessName(context, ApptimizeService.class.getName()));
            ApptimizeLogger.debugRemote(logTag, strings[6] + Storage.getCurrentProcessName(context));
        }
        return inMainProcess;
    }

    private int getPid() {
        return pid;
    }

    public boolean isTracing() {
        return tracing;
    }

    public boolean isReady() {
        // Each call from a secondary process logs and records a NOT_MAIN_PROCESS error.
        if (!isMainProcess()) {
            ApptimizeLogger.errorWithThrowable(logTag, strings[8], new Exception());
            errorReporter.recordError(ErrorCategory.NOT_MAIN_PROCESS, new Exception());
            return false;
        }
        return true;
    }

    public void runLocked(Tally callback) {
        try {
            // If lock throws IOException, the callback is skipped and the failure is only logged
            // and recorded, not rethrown.
            processLock.lock();

            try {
                callback.run();
            } finally {
                // Unlocking in finally releases the lock even when the callback throws; an
                // IOException from unlock is handled by the same catch.
                processLock.unlock();
            }
        } catch (IOException e) {
            ApptimizeLogger.errorWithThrowable(logTag, strings[1], e);
            errorReporter.recordError(ErrorCategory.LOCK_FAILURE, e);
        }
    }

    public void recordEvent(String provider, String method,
                            Supplier<Long> checksum,
                            Object[] args) {
        // Both entry points forward unchanged; how recordEvent and recordEventInternal differ is
        // decided by the current worker.
        worker.recordEvent(provider, method, checksum, args);
    }
    public void recordEventInternal(String provider, String method,
                            Supplier<Long> checksum,
                            Object[] args) {
        worker.recordEventInternal(provider, method, checksum, args);
    }

    public void logEvent(String providerName, String eventName, Object... data) {
        // Secondary processes drop the event, since their messenger is null; before initialize it
        // goes to the placeholder sink.
        if(isMainProcess()) {
            messenger.enqueueEvent(providerName, eventName, data);
        }
    }

    public void sendEvent(String providerName, Supplier<Long> checksum) {
        // Does nothing before initialize; in a secondary process isReady also records an error.
        if (initialized && isReady()) {
            messenger.subscribe(providerName, checksum);
        }
    }

    public void setListener(WorkerListener listener) {
        worker.setListener(listener);
    }

    public void pause() {
        ApptimizeLogger.debugRemote(logTag, strings[0]);
        worker.pause();
    }

    public void resume() {
        ApptimizeLogger.debugRemote(logTag, strings[5]);

        worker.resume();
    }

    public int getState() {
        return this.worker.getState();
    }

    public void start() {
        if (!started) {

            // Set before worker.start, and never reset, so later start calls do nothing.
            started = true;

            worker.start();
        }
    }

    void handleMessage(Message message) {
        if (initialized && isReady()) {
            // Messages arriving before initialize or in a secondary process are dropped.
            messenger.enqueue(message);
        }
    }

    void sendMessage(Message message) {
        if (initialized && isReady()) {
            messenger.enqueueFlagged(message, true);
        }
    }

    /**
     * Returns null for a provider that was never registered.
     */
    Clock getHandler(String provider) {
        return eventHandlers.get(provider);
    }

    // runs inline before initialization or on a thread the manager owns, otherwise hands off to the executor;
    // with dispatching set, an inline run is queued as well
    void runOnMainThread(Tally callback) {
        long myId = Thread.currentThread().getId();
        // The messenger null check matters because secondary processes have no messenger after
        // initialize. Before initialize the callback runs inline, and with dispatching set it is
        // also passed to runInBackground, which does nothing then.
        if (!initialized || myId == ownerThreadId.get() ||
                (messenger != null && messenger.matchesSession(myId)) ||
                worker.ownsThread(myId)) {
            callback.run();
            if (!dispatching) {
                return;
            }
        }
        runInBackground(callback);
    }

    public void runInBackground(Tally callback) {
        if (initialized) {
            // Before initialize the callback is dropped without running.
            long myId = Thread.currentThread().getId();

            if (myId == ownerThreadId.get()) {
                callback.run();
                if (!dispatching) {
                    return;
                }
            }

            // The callback is wrapped with this manager in a BackgroundTask before it goes to the
            // single-thread executor.
            executor.submit(new BackgroundTask(this, callback));
        }
    }
}
