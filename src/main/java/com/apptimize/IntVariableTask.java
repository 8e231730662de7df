/*
 * Looks up the variable named outer.varName in the current Apptimize.core.state and stores its
 * value in ref. It stores outer.defaultValue instead when there is no state, no such variable, or
 * a value that is not an Integer.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads the current value of an integer code variable on the SDK thread.
 */
class IntVariableTask extends Tally {
    final IntVariableProvider outer;
    final AtomicInteger ref;

    IntVariableTask(IntVariableProvider outer, AtomicInteger ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        ExperimentConfig2 state = Apptimize.core.state;
        Variant variant = state == null ? null : state.getVariant(outer.varName);
        Object value = variant == null ? null : variant.getValue();
        // A Long 7 or a String "7" is not an Integer, so either one yields the default.
        ref.set(value instanceof Integer ? (Integer) value : outer.defaultValue);
    }
}
