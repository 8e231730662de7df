/*
 * Looks up the variant named by the provider in the current SDK state and stores its value as a
 * double, or the provider's default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the current value of a double code variable on the SDK thread.
 */
class DoubleVariableTask extends Tally {
    final DoubleVariableProvider outer;
    final AtomicReference<Double> ref;

    DoubleVariableTask(DoubleVariableProvider outer, AtomicReference<Double> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        // Read once into a local so the null check and the lookup see the same state.
        ExperimentConfig2 state = Apptimize.core.state;
        Variant variant = state == null ? null : state.getVariant(outer.varName);
        Object value = variant == null ? null : variant.getValue();
        // Any Number is widened, so an Integer 3 becomes 3.0. A missing state, a missing variant
        // or a non-numeric value gives defaultValue.
        ref.set(value instanceof Number ? ((Number) value).doubleValue() : outer.defaultValue);
    }
}
