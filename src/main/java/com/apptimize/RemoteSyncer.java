package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls a component's registered methods in the primary process: directly there, and from a
 * secondary process by sending the call to the primary one.
 */
class RemoteSyncer {
    private final Clock target;

    RemoteSyncer(ResultListener owner, Map<String, Method> methods, HookContext.ProcessContext process) {
        this.target = new Clock(owner, owner.getClass().getName() + RemoteSyncer.class.getSimpleName(), methods, process);
    }

    void invoke(String key, Object... args) {
        target.call(key, args);
    }

    void sync(String key) {
        target.call(key, new Object[0]);
    }
}
