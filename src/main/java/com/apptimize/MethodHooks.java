/*
 * Passes a binding's name and the called method to RemoteLogger.logWithStack; the class keeps no
 * state.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Traces the app's calls of hooked setters, when method hooks are enabled.
 */
final class MethodHooks {
    private MethodHooks() {
    }

    static void apply(ViewBinding<?, ?, ?> binding, Method method) {
        RemoteLogger.logWithStack(binding.getName(), method);
    }
}
