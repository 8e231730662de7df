/*
 * Dispatches an EventMapTask with this provider and a holder, and returns whatever map the holder
 * contains afterwards.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides a map of ids to value maps.
 */
class EventMapProvider extends ValueProvider<Map<Long, Map<String, Object>>> {

    final ApptimizeOptions options;

    EventMapProvider(ApptimizeOptions options) {
        this.options = options;
    }

    @Override
    public Map<Long, Map<String, Object>> get() {
        // The holder starts at null, so null is returned if the task stores no map.
        final AtomicReference<Map<Long, Map<String, Object>>> ref = new AtomicReference<Map<Long, Map<String, Object>>>(null);
        Apptimize.core.getDispatcher().dispatch(new EventMapTask(this, ref));
        return ref.get();
    }
}
