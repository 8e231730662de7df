/*
 * Every lifecycle and recording method is empty, and getState always reports
 * ProcessWorker.STATE_NEW. As a result, the worker looks unstarted even after start is called.
 */
package com.apptimize;

/**
 * The worker before the manager is initialized: it owns no thread and has nobody to send to,
 * so what it is given is dropped.
 */
class InitialWorker extends Worker {
    final ApptimizeManager manager;

    InitialWorker(ApptimizeManager manager) {
        this.manager = manager;
    }

    @Override
    void initialize() {
    }

    @Override
    void onHandlerRegistered() {
    }

    @Override
    void recordEvent(String provider, String method, Supplier<Long> checksum, Object[] args) {
    }

    @Override
    void recordEventInternal(String provider, String method, Supplier<Long> checksum, Object[] args) {
    }

    @Override
    void pause() {
    }

    @Override
    void resume() {
    }

    @Override
    int getState() {
        // Constant, because start changes nothing in this class.
        return ProcessWorker.STATE_NEW;
    }

    @Override
    void start() {
    }
}
