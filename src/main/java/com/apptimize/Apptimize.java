package com.apptimize;

/**
 * The SDK's static entry point.
 */
public final class Apptimize {
    static final String TAG = Apptimize.class.getSimpleName();
    static final String LOG_TAG = TAG;

    // Opaque flags read by loops elsewhere.
    static int e;
    static int singlePassMode;

    // The running SDK; set when it starts.
    static volatile Core core;
    // The global user attributes.
    static volatile EventTracker attributeStore;
    // Set once the SDK was turned off in this process.
    static volatile boolean disabled;

    private Apptimize() {
    }

    public enum ApptimizeMetadataStateFlags {
        AVAILABLE, UP_TO_DATE, REFRESHING
    }

    public enum UnenrollmentReason {
        EXPERIMENT_WINNER_SELECTED, EXPERIMENT_STOPPED, VARIANT_CHANGED, OTHER
    }

    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable);
    }

    /** The started SDK: its dispatcher runs the public calls on the SDK thread. */
    static final class Core {
        private final HookContext dispatcher;
        // The current experiment state, set whenever a new one is applied.
        volatile ExperimentConfig2 state;

        Core(HookContext dispatcher) {
            this.dispatcher = dispatcher;
        }

        HookContext getDispatcher() {
            return dispatcher;
        }
    }

    static void log(String message) {
        ApptimizeLogger.info(TAG, message);
    }

    // The attributes changed: have them saved and shared with the other processes.
    static void attributesUpdated() {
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
        disabled = true;
    }

    // True when the named call cannot run because the SDK is off.
    static boolean access$2400(String api) {
        if (disabled) {
            log(api);
        }
        return disabled;
    }

    // True when the SDK was started, so the named call can run.
    static boolean c(String api) {
        if (core == null) {
            log(api);
            return false;
        }
        return true;
    }
}
