/*
 * Gets an Integer variable's value by dispatching an IntVariableTask that may overwrite the
 * holder.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides the value of an Integer Var.
 */
class IntVariableProvider extends ValueProvider<Integer> {

    final ApptimizeOptions options;
    final String varName;
    final int defaultValue;

    IntVariableProvider(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer get() {
        // The holder is seeded with defaultValue, so that value is returned unless the task
        // changes it.
        final AtomicInteger ref = new AtomicInteger(defaultValue);
        Apptimize.core.getDispatcher().dispatch(new IntVariableTask(this, ref));
        return ref.get();
    }
}
