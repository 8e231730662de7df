package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the {@link RemoteSyncer} through which a secondary process calls a component's methods in the primary process.
 */
class RemoteSyncBuilder {
    private final ResultListener owner;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    RemoteSyncBuilder(ResultListener owner) {
        this.owner = owner;
    }

    // A method that runs on the owner, in the primary process, under the given name.
    RemoteSyncBuilder register(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    RemoteSyncer build(HookContext.ProcessContext process) {
        return new RemoteSyncer(owner, methods, process);
    }
}
