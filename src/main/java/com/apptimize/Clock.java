/*
 * Registers each Clock with the process's ApptimizeManager under its provider name. In the primary
 * process, dispatch, invoke, update, schedule and scheduleNow pass a change to the manager along
 * with a checksum supplier; in any other process, call forwards a method call to the manager
 * instead. Incoming changes are replayed through apply, which reloads the owner for a null method
 * or invokes the named registered method. Nothing is sent until attach has set the manager.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shares a component's state changes with the app's other processes. Each change goes out under the
 * component's provider name with the checksum of the new state; in the other processes the same-named
 * Clock replays it on its own component (a registered method, or a reload of the stored state).
 */
class Clock {
    static final String TAG = Clock.class.getSimpleName();

    /**
     * Every Clock ever built, kept so that attach can register the ones made before a manager
     * existed.
     */
    private static final List<Clock> created = new ArrayList<Clock>();
    private static ApptimizeManager manager;

    private final ResultListener owner;
    private final String provider;
    private final Map<String, Method> methods;
    private final HookContext.ProcessContext process;

    Clock(ResultListener owner, Map<String, Method> methods, HookContext.ProcessContext process) {
        this(owner, owner.getClass().getName(), methods, process);
    }

    /** A clock under its own provider name (RemoteSyncer's, for the calls it sends to the primary process). */
    Clock(ResultListener owner, String provider, Map<String, Method> methods, HookContext.ProcessContext process) {
        this.owner = owner;
        this.provider = provider;
        this.methods = Collections.unmodifiableMap(methods);
        this.process = process;
        ApptimizeManager current;
        // Adding to created and reading manager under the same lock that attach uses means each
        // clock is registered exactly once per manager: either attach's copy includes it, or this
        // constructor sees the new manager.
        synchronized (Clock.class) {
            created.add(this);
            current = manager;
        }
        if (current != null) {
            current.registerHandler(this.provider, this);
        }
    }

    /** Connects the clocks, those made so far and those to come, to the manager of this process. */
    static void attach(ApptimizeManager processManager) {
        List<Clock> clocks;
        synchronized (Clock.class) {
            manager = processManager;
            clocks = new ArrayList<Clock>(created);
        }
        // Registration runs on a copy outside the lock, so registerHandler is never called while
        // the class lock is held.
        for (Clock clock : clocks) {
            processManager.registerHandler(clock.provider, clock);
        }
    }

    private static synchronized ApptimizeManager manager() {
        return manager;
    }

    /** Sends the call of a registered method, made here in the primary process, to the other processes. */
    void dispatch(String method, Supplier<Long> checksum, Object[] args) {
        ApptimizeManager current = manager();
        // Outside the primary process, or before attach, the change is dropped without notice.
        if (current != null && this.process.isPrimary()) {
            current.recordEvent(this.provider, method, checksum, args);
        }
    }

    void invoke(String method, Supplier<Long> checksum, Object[] args) {
        this.dispatch(method, checksum, args);
    }

    /** Tells the other processes that the stored state changed, so they reload it. */
    void update(Supplier<Long> checksum) {
        // A null method makes the receiving side's apply call owner.load instead of a registered
        // method.
        this.dispatch(null, checksum, new Object[0]);
    }

    /**
     * Both schedule variants send at once, the same as update.
     */
    void schedule(Supplier<Long> checksum) {
        this.update(checksum);
    }

    void scheduleNow(Supplier<Long> checksum) {
        this.update(checksum);
    }

    /** Runs a registered method in the primary process: here when this is it, otherwise by sending the call there. */
    void call(String method, Object[] args) {
        if (this.process.isPrimary()) {
            this.apply(method, args);
            return;
        }
        ApptimizeManager current = manager();
        if (current != null) {
            // Sent with a null checksum supplier; when no manager is attached, the call is lost.
            current.recordEventInternal(this.provider, method, null, args);
        }
    }

    /** Replays a change received from another process. */
    void apply(String method, Object[] args) {
        if (method == null) {
            this.owner.load();
            return;
        }
        Method target = this.methods.get(method);
        if (target == null) {
            ApptimizeLogger.warning(TAG, method);
            return;
        }
        try {
            target.invoke(this.owner, args);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorWithThrowable(TAG, method, e);
        } catch (InvocationTargetException e) {
            // The wrapped exception is unwrapped so the log shows the method's own failure; an
            // argument mismatch raises IllegalArgumentException, which is not caught here.
            ApptimizeLogger.errorWithThrowable(TAG, method, e.getCause());
        }
    }

    /** The checksum of this process's state, to compare with the one that came with a change. */
    long checksum() {
        return this.owner.createSyncTask().get();
    }
}
