/*
 * Builds the map of test names to test info by dispatching a TestInfoMapTask, then returns the
 * holder's contents.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides a map of names to {@link ApptimizeTestInfo}.
 */
class TestInfoMapProvider extends ValueProvider<Map<String, ApptimizeTestInfo>> {

    final ApptimizeOptions options;

    TestInfoMapProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<String, ApptimizeTestInfo> get() {
        // The holder starts at null, so callers get null, not an empty map, if the task stores
        // nothing.
        final AtomicReference<Map<String, ApptimizeTestInfo>> ref = new AtomicReference<Map<String, ApptimizeTestInfo>>(null);
        Apptimize.core.getDispatcher().dispatch(new TestInfoMapTask(this, ref));
        return ref.get();
    }
}
