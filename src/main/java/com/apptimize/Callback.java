package com.apptimize;

import java.util.Map;

/**
 * Receives the results of the RequestDispatcher.
 */
public interface Callback {
    /** state is null when it did not change. */
    void onResult(int requestId, PageSnapshot snapshot, ExperimentConfig2 state, Map<Integer, Integer> indexMap);
}
