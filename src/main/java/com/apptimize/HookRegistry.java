/*
 * Keeps the static map from hooked methods to their handler lists, plus a bypass switch that
 * hasActiveCalls consults. It also keeps a reentrant section counter: the outermost entry relaxes
 * the StrictMode VM policy, and the matching outermost exit restores the saved policy.
 */
package com.apptimize;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The method-hooking runtime: the handlers registered on hooked methods, and the guarded
 * section in which hooks are installed and hidden framework members are reached by reflection.
 */
final class HookRegistry {
    private static final Map<Method, List<MethodHandler>> handlers = new ConcurrentHashMap<>();
    /**
     * Nesting depth of the guarded section; it is read and changed only inside the synchronized
     * methods.
     */
    private static int providerDepth = 0;
    private static StrictMode.VmPolicy savedPolicy = null;
    /**
     * Volatile, so a change made on one thread is seen by hook callers on other threads.
     */
    private static volatile boolean bypassed = false;

    private HookRegistry() {
    }

    /** Whether methods can be hooked on this runtime (ART). */
    static boolean isHookable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Whether hooks are installed and their handlers are not bypassed. */
    static boolean hasActiveCalls() {
        return !handlers.isEmpty() && !bypassed;
    }

    /**
     * Enters the guarded section; when it returns true the caller must call stopProvider() in a finally block.
     */
    static synchronized boolean isProviderStarted() {
        if (!isHookable()) {
            return false;
        }
        // Example: entering twice moves the depth from 0 to 1, which saves the policy, then from 1
        // to 2; leaving twice goes from 2 to 1, then from 1 to 0, which restores it.
        if (providerDepth++ == 0) {
            savedPolicy = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
        return true;
    }

    /** Leaves the guarded section entered by isProviderStarted(). */
    static synchronized void stopProvider() {
        // The positive check keeps an unmatched call at depth 0 from going negative or restoring a
        // policy that was never saved.
        if (providerDepth > 0 && --providerDepth == 0) {
            StrictMode.setVmPolicy(savedPolicy);
            savedPolicy = null;
        }
    }

    /** Registers a handler on a method unless it is registered there already. */
    static void addCallbackIfAbsent(Method method, MethodHandler handler) {
        List<MethodHandler> list = handlers.get(method);
        if (list == null) {
            // Calling putIfAbsent and then re-reading lets two racing callers end up sharing
            // whichever list was stored first.
            handlers.putIfAbsent(method, new CopyOnWriteArrayList<MethodHandler>());
            list = handlers.get(method);
        }
        ((CopyOnWriteArrayList<MethodHandler>) list).addIfAbsent(handler);
    }

    /** Suspends the hook handlers, e.g. while an untracked activity is in front. */
    static void enterBypass() {
        bypassed = true;
    }

    /** Resumes the hook handlers suspended by enterBypass(). */
    static void exitBypass() {
        bypassed = false;
    }
}
