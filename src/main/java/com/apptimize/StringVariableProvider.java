/*
 * Dispatches a StringVariableTask with a holder that starts at null, and returns its contents,
 * which stay null unless the task sets them.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides a {@code String} value.
 */
class StringVariableProvider extends ValueProvider<String> {

    @Override
    public String get() {
        final AtomicReference<String> ref = new AtomicReference<String>(null);
        Apptimize.core.getDispatcher().dispatch(new StringVariableTask(this, ref));
        return ref.get();
    }
}
