/*
 * Builds a fresh map from the enrolled experiments on every run and publishes it through the
 * reference only once it is complete, so readers never see a partly filled map.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds, on the SDK thread, the map from test name to the description of the test and of the
 * variant this user is enrolled in. The reference stays null when there is no state yet.
 */
class TestInfoMapTask extends Tally {
    final TestInfoMapProvider outer;
    final AtomicReference<Map<String, ApptimizeTestInfo>> ref;

    TestInfoMapTask(TestInfoMapProvider outer, AtomicReference<Map<String, ApptimizeTestInfo>> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        ExperimentConfig2 state = Apptimize.core.state;
        if (state == null) {
            return;
        }
        Map<String, ApptimizeTestInfo> infos = new HashMap<String, ApptimizeTestInfo>();
        for (Item item : state.getExperimentsByIds(state.getEnrolledIds())) {
            // Keyed by experiment key: if two enrolled items share a key, the one that comes later
            // in iteration replaces the earlier.
            infos.put(item.getKey(), new Info(item));
        }
        ref.set(infos);
    }

    /**
     * Keeps the Item itself and reads it on every getter call; nothing is copied at construction.
     */
    static final class Info implements ApptimizeTestInfo {
        private final Item item;

        Info(Item item) {
            this.item = item;
        }

        @Override
        public String getTestName() {
            return item.getKey();
        }

        @Override
        public Long getTestId() {
            return item.getExperimentId();
        }

        @Override
        public String getVariantName() {
            return item.getName();
        }

        @Override
        public long getVariantId() {
            return item.getId();
        }

        @Override
        public int getCycle() {
            return item.getCycle();
        }

        @Override
        public int getPhase() {
            return item.getPhase();
        }
    }
}
