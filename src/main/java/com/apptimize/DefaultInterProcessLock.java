/*
 * Both lock and unlock do nothing, so callers can follow the same locking pattern before any
 * shared lock exists.
 */
package com.apptimize;

/**
 * The lock used before initialization, when there is nothing to share yet.
 */
class DefaultInterProcessLock implements InterProcessLock {

    DefaultInterProcessLock() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }
}
