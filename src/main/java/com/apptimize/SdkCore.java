package com.apptimize;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Map;

/**
 * The analytics core: stamps events and hands them to its AnalyticsQueue, which stores and uploads them.
 */
class SdkCore {
    static final String TAG = SdkCore.class.getSimpleName();
    static boolean handlerEnabled;

    final Uploader uploader;
    final Handler taskRunner;
    final Host environment;
    final Environment2 storage;
    final RemoteSyncer remoteSyncer;
    final Supplier<Map<String, Object>> attributes;
    final long startTime;

    SdkCore(Uploader uploader, Handler taskRunner, Host environment, Environment2 storage,
            RemoteSyncer remoteSyncer, Supplier<Map<String, Object>> attributes) {
        this.uploader = uploader;
        this.taskRunner = taskRunner;
        this.environment = environment;
        this.storage = storage;
        this.remoteSyncer = remoteSyncer;
        this.attributes = attributes;
        this.startTime = System.currentTimeMillis();
    }

    /** The number of events stored and waiting in the uploader. */
    int storedEntryCount() {
        synchronized (this.uploader) {
            final ConfigStore store = this.storage.getStore().getStore();
            try {
                final int count = store.getVersion();
                store.reload();
                return count + this.uploader.pendingCount();
            } finally {
                store.save();
            }
        }
    }

    /** Stamps the builder with the current time and the session start. */
    private void stamp(RequestBuilder<?, ?> builder) {
        builder.setEventTimestamp(System.currentTimeMillis());
        builder.setEventElapsed(SystemClock.elapsedRealtime());
        builder.setStartTime(this.startTime);
    }

    /** Attaches the current user attributes. */
    private void attachAttributes(RequestBuilder<?, ?> builder) {
        builder.setExtras(this.attributes.get());
    }

    static void stamp(SdkCore core, RequestBuilder<?, ?> builder) {
        core.stamp(builder);
    }

    static void attachAttributes(SdkCore core, RequestBuilder<?, ?> builder) {
        core.attachAttributes(builder);
    }

    /** Uploads the stored events. */
    interface Uploader {
        void stop();

        void requestUpload();

        void add(BaseEvent event);

        int pendingCount();

        void saveTo(ApptimizeEventSink store);

        void onSaved();
    }

    /** Where the SDK runs. */
    interface Host {
        Threading threading();
    }

    /** The SDK's threading policy. */
    interface Threading {
        boolean isBackgroundEnabled();

        void checkBackgroundThread();
    }
}
