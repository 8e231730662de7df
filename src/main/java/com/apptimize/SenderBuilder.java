package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the {@link Clock} through which a component shares its state changes with the other processes.
 */
class SenderBuilder {
    private final ResultListener owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    SenderBuilder(ResultListener owner) {
        this.owner = owner;
    }

    // A method that the other processes replay under the given name.
    SenderBuilder register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    Clock build(HookContext.ProcessContext process) {
        return new Clock(owner, methods, process);
    }
}
