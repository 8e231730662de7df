/*
 * Gets a variable's value as an untyped Object by dispatching a VariableValueTask. The task
 * receives this provider, with its variable, default and options, and a holder to fill.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides the value of a Var.
 */
class VariableValueProvider extends ValueProvider {

    final ApptimizeOptions options;
    final ApptimizeVar apptimizeVar;
    final Object defaultValue;

    VariableValueProvider(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object get() {
        // The holder is seeded with defaultValue, which is returned unchanged unless the task
        // replaces it.
        final AtomicReference<Object> ref = new AtomicReference<Object>(defaultValue);
        Apptimize.core.getDispatcher().dispatch(new VariableValueTask(this, ref));
        return ref.get();
    }
}
