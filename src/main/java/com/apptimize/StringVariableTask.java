/*
 * Runs on the SDK thread and hands the dispatcher identity's secondary id back through the
 * caller's reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the secondary id of this installation on the SDK thread.
 */
class StringVariableTask extends Tally {
    final StringVariableProvider outer;
    final AtomicReference<String> ref;

    StringVariableTask(StringVariableProvider outer, AtomicReference<String> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        HookContext.DeviceIds ids = Apptimize.core.getDispatcher().getIdentity();
        // With no identity yet the reference gets null, so readers must handle a missing id.
        ref.set(ids == null ? null : ids.getSecondaryId());
    }
}
