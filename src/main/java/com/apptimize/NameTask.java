/*
 * Reads the dispatcher's identity and publishes its primary id through an AtomicReference for a
 * caller on another thread.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the user id of this installation on the SDK thread.
 */
class NameTask extends Tally {
    final NameProvider outer;
    final AtomicReference<String> ref;

    NameTask(NameProvider outer, AtomicReference<String> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        HookContext.DeviceIds ids = Apptimize.core.getDispatcher().getIdentity();
        // With no identity yet, null is stored instead.
        ref.set(ids == null ? null : ids.getPrimaryId());
    }
}
