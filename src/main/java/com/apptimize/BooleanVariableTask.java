/*
 * Looks up the variable named by outer in the current state and copies its value into ref only
 * when it is a Boolean.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the current value of a boolean variable (a feature flag) on the SDK thread.
 */
class BooleanVariableTask extends Tally {
    final BooleanVariableProvider outer;
    final AtomicBoolean ref;

    BooleanVariableTask(BooleanVariableProvider outer, AtomicBoolean ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        ExperimentConfig2 state = Apptimize.core.state;
        Variant variant = state == null ? null : state.getVariant(outer.name);
        Object value = variant == null ? null : variant.getValue();
        // A missing state or variable, or a value of another type, leaves ref as it was, so its
        // prior value acts as the default.
        if (value instanceof Boolean) {
            ref.set((Boolean) value);
        }
    }
}
