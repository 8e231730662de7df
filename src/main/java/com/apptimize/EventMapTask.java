/*
 * Builds a fresh map from variant id to a small info map and publishes it through the reference in
 * one set. Readers therefore see either the old map or the complete new one.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Collects, on the SDK thread, the variants of the current config keyed by variant id,
 * each with its experiment id and its variant id and name.
 */
class EventMapTask extends Tally {
    final EventMapProvider outer;
    final AtomicReference<Map<Long, Map<String, Object>>> ref;

    EventMapTask(EventMapProvider outer, AtomicReference<Map<Long, Map<String, Object>>> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        Map<Long, Map<String, Object>> variants = new HashMap<Long, Map<String, Object>>();
        // Read once into a local, so the whole loop works on one state even if the field changes
        // meanwhile.
        ExperimentConfig2 state = Apptimize.core.state;
        ExperimentConfig experiments = state == null ? null : state.getExperimentsSection();
        // With no state or no experiments section, the published map is empty rather than null.
        if (experiments != null) {
            for (Item item : experiments.getItems()) {
                Map<String, Object> info = new HashMap<String, Object>();
                info.put(KEYS[0], item.getExperimentId());
                info.put(KEYS[1], item.getId());
                info.put(KEYS[2], item.getName());
                // Items that share an id overwrite each other, and the last one wins.
                variants.put(item.getId(), info);
            }
        }
        ref.set(variants);
    }

    private static final String[] KEYS = {"", "", ""};
}
