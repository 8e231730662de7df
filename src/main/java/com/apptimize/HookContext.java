/*
 * Components reach every shared service through this one interface. Implementers provide the
 * abstract getters and dispatch, while the default methods are aliases that forward to those
 * getters.
 */
package com.apptimize;

/**
 * The SDK's environment: the services that parsers, stores and trackers need.
 * Also passed around as "dispatcher" and "exception reporter".
 */
public interface HookContext {

    /** The ids of this installation. */
    interface DeviceIds {
        String getPrimaryId();
        String getSecondaryId();
    }

    /** Runs blocking disk work, when disk access is allowed. */
    interface DiskExecutor {
        boolean isAvailable();
        void runAndWait(Runnable task);
    }

    /** The SDK worker thread of this process. */
    interface ProcessContext {
        /** Fails unless called on the SDK worker thread. */
        void checkThread();
        /** True in the process that owns the shared state. */
        boolean isPrimary();
    }

    /** The current app session. */
    interface AppSession {
        int getId();
    }

    DeviceIds getIdentity();

    EventRecorder getErrorReporter();

    DiskExecutor getDiskExecutor();

    TimerFactory timerFactory();

    ProcessContext getScheduler();

    AppSession getSession();

    TimeSource getTimeSource();

    UploadTask getUploadTask();

    /** Runs the task on the SDK worker thread and returns when it is done. */
    void dispatch(Runnable task);

    /**
     * All three event getters return getErrorReporter(), so the error log, events and event
     * reporter are one and the same recorder.
     */
    default EventRecorder getErrorLog() {
        return getErrorReporter();
    }

    default EventRecorder getEvents() {
        return getErrorReporter();
    }

    default EventRecorder getEventReporter() {
        return getErrorReporter();
    }

    /**
     * Forwards to timerFactory(), so both names yield the same factory.
     */
    default TimerFactory getTaskFactory() {
        return timerFactory();
    }

    /**
     * getExecutor, getChannel and getProcessContext all return getScheduler(), so each one names
     * the same ProcessContext and its thread check.
     */
    default ProcessContext getExecutor() {
        return getScheduler();
    }

    default ProcessContext getChannel() {
        return getScheduler();
    }

    default ProcessContext getProcessContext() {
        return getScheduler();
    }
}
