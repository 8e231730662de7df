/*
 * Gets a Double variable's value by dispatching a DoubleVariableTask that can replace the holder's
 * contents.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides the value of a Double Var.
 */
class DoubleVariableProvider extends ValueProvider<Double> {

    final ApptimizeOptions options;
    final String varName;
    final double defaultValue;

    DoubleVariableProvider(double defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Double get() {
        // The holder starts at defaultValue, so the default is returned when the task sets
        // nothing.
        final AtomicReference<Double> ref = new AtomicReference<Double>(defaultValue);
        Apptimize.core.getDispatcher().dispatch(new DoubleVariableTask(this, ref));
        return ref.get();
    }
}
