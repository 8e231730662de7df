/*
 * Dispatches a NameTask with a holder that starts at null, so the result is null unless the task
 * sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides a name.
 */
class NameProvider extends ValueProvider<String> {

    @Override
    public String get() {
        final AtomicReference<String> ref = new AtomicReference<String>(null);
        Apptimize.core.getDispatcher().dispatch(new NameTask(this, ref));
        return ref.get();
    }

}
