package com.apptimize;

import java.util.Map;

/**
 * Hands one dispatch result to every registered callback.
 */
class ResultTask extends Tally {
    final RequestDispatcher outer;
    final int requestId;
    final PageSnapshot snapshot;
    final ExperimentConfig2 state;
    final Map<Integer, Integer> indexMap;

    ResultTask(RequestDispatcher outer, int requestId, PageSnapshot snapshot, ExperimentConfig2 state, Map<Integer, Integer> indexMap) {
        this.outer = outer;
        this.requestId = requestId;
        this.snapshot = snapshot;
        this.state = state;
        this.indexMap = indexMap;
    }

    @Override
    public void run() {
        for (Callback callback : outer.callbacks) {
            callback.onResult(requestId, snapshot, state, indexMap);
        }
    }
}
