package com.apptimize;

/**
 * The page snapshot and config state that one dispatch computed.
 */
class RequestResult {
    final RequestDispatcher outer;
    final PageSnapshot snapshot;
    final ExperimentConfig2 state;

    RequestResult(RequestDispatcher outer, PageSnapshot snapshot, ExperimentConfig2 state) {
        this.outer = outer;
        this.snapshot = snapshot;
        this.state = state;
    }
}
