/*
 * Turns activity start and stop events into an app-level state and reports it to wrapped
 * listeners. onActivityStarted adds to a weak set of started activities; when that set goes from
 * empty to non-empty, notifyActivityVisible may move the state to VISIBLE and call
 * onActivityVisible. onActivityStopped removes the activity; when the set empties,
 * scheduleBackground marks PENDING_BACKGROUND and arms a 600 ms one-shot timer. notifyForeground
 * moves PENDING_BACKGROUND back to FOREGROUND and calls onSessionStart. State is read and changed
 * under the instance lock, and listeners are called only after that lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ActivityLifecycleTracker
 *
 * Tracks started activities and notifies the registered listeners when the app state changes.
 */
public class ActivityLifecycleTracker implements LifecycleListener {
    /**
     * Message table for the two warnings logged below, filled once by the static initializer.
     */
    private static final String[] strings;
    private static final String logTag;

    /**
     * Set in constructor, never null
     */
    private AppState appState;

    /**
     * A list of wrapped activity listeners, never null
     */
    private List<GuardedLifecycleCallback> listeners;

    /**
     * The session callbacks
     */
    private final SdkStateCache sessionCallbacks;

    /** Delays the state change after the last activity stops
     */
    private OneShotTask idleTimer;
    /**
     * Activities between start and stop. The set is backed by a WeakHashMap, so an activity that
     * is never stopped does not stay reachable through it. Its empty and non-empty edges drive the
     * state changes.
     */
    private Set<Activity> resumedActivities;

    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        // Each table entry is XOR-ed character by character with keyAt(position) and then
        // interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] ^= keyAt(pos);
            }
            strings[index] = new String(chars).intern();
        }
        logTag = ActivityLifecycleTracker.class.getSimpleName();
    }

    // XOR key for the string table, repeating every five characters
    private static char keyAt(final int pos) {
        switch (pos % 5) {
            case 0:
                return 56;
            case 1:
                return 78;
            case 2:
                return 51;
            case 3:
                return 87;
            default:
                return 98;
        }
    }

    /**
     * ActivityLifecycleTracker constructor
     * @param monitor               injected, can be null
     * @param dispatcher            injected, never null
     * @param sessionCallbacks      injected
     */
    public ActivityLifecycleTracker(final ActivityMonitor monitor, final HookContext dispatcher, final SdkStateCache sessionCallbacks) {
        super();
        final boolean flowFlag = FlowState.flowFlag;
        // Copy-on-write, so the notify loops can iterate without the lock while addListener runs
        // on another thread.
        this.listeners = new CopyOnWriteArrayList<GuardedLifecycleCallback>();
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
        // One-shot timer armed by scheduleBackground; its task is built from this tracker.
        this.idleTimer = dispatcher.timerFactory().newTask(new LifecycleFactory(this));
        // Initial state. While the state is FOREGROUND or PENDING_BACKGROUND, scheduleBackground
        // only logs a warning.
        this.appState = AppState.FOREGROUND;
        this.sessionCallbacks = sessionCallbacks;
        // Without a monitor the tracker receives no platform activity events. A single adapter is
        // registered both as the lifecycle callbacks and as the hook listener.
        if (monitor != null) {
            ActivityLifecycleAdapter adapter = new ActivityLifecycleAdapter(this);
            monitor.addCallbacks(adapter);
            monitor.addHookListener(adapter);
        }
        if (FlowConfig.flowMode != 0) {
            FlowState.flowFlag = !flowFlag;
        }
    }

    @Override
    public void addListener(final ActivityListener activityListener) {
        // Each listener is wrapped with the session callbacks cache before it is stored.
        // Duplicates are not filtered, so a listener added twice is notified twice.
        this.listeners.add(new GuardedLifecycleCallback(this.sessionCallbacks, activityListener));
    }

    @Override
    public synchronized boolean isForeground() {
        return this.appState == AppState.FOREGROUND;
    }

    /**
     * Acts only when the state is PENDING_BACKGROUND. It then switches to FOREGROUND and calls
     * onSessionStart on the listeners; in any other state it does nothing.
     */
    final void notifyForeground() {
        final boolean flowFlag = FlowState.flowFlag;
        boolean notify;
        // The decision is made under the lock, but listener code runs after the lock is released.
        synchronized (this) {
            if (this.appState == AppState.PENDING_BACKGROUND) {
                this.appState = AppState.FOREGROUND;
                notify = true;
                if (flowFlag) {
                    notify = false;
                }
            }
            else {
                notify = false;
            }
        }
        if (notify) {
            for (final GuardedLifecycleCallback listener : this.listeners) {
                listener.onSessionStart();
                if (flowFlag) {
                    break;
                }
            }
        }
    }

    /**
     * Called when the last started activity stops. It sets PENDING_BACKGROUND and schedules the
     * idle timer 600 ms ahead.
     */
    private synchronized void scheduleBackground() {
        if (this.appState == AppState.PENDING_BACKGROUND || this.appState == AppState.FOREGROUND) {
            ApptimizeLogger.warningForced(ActivityLifecycleTracker.logTag, ActivityLifecycleTracker.strings[0]);
            return;
        }
        this.appState = AppState.PENDING_BACKGROUND;
        this.idleTimer.schedule(600L);
    }

    /**
     * Runs for the first started activity and may switch to VISIBLE and pass that activity to the
     * listeners. The source states that do this depend on the AppStateSwitchMap remapping;
     * unmapped states hit default and change nothing.
     */
    private void notifyActivityVisible(final Activity activity) {
        final boolean flowFlag = FlowState.flowFlag;
        boolean notify = false;
        synchronized (this) {
            // Case numbers come from AppStateSwitchMap.ordinalIndex, not from AppState ordinals
            // directly.
            switch (AppStateSwitchMap.ordinalIndex[this.appState.ordinal()]) {
                case 1:
                    ApptimizeLogger.warningForced(ActivityLifecycleTracker.logTag, ActivityLifecycleTracker.strings[1]);
                    if (flowFlag) {
                        this.appState = AppState.VISIBLE;
                        notify = true;
                    }
                    break;
                case 2:
                    this.appState = AppState.VISIBLE;
                    if (flowFlag) {
                        notify = true;
                    }
                    break;
                case 3:
                    this.appState = AppState.VISIBLE;
                    notify = true;
                    break;
                default:
                    break;
            }
        }
        if (notify) {
            for (final GuardedLifecycleCallback listener : this.listeners) {
                listener.onActivityVisible(activity);
                if (flowFlag) {
                    break;
                }
            }
        }
    }

    /**
     * Fires only on the empty-to-non-empty edge. Example: starting A and then B notifies once, for
     * A.
     */
    private void onActivityStarted(final Activity activity) {
        boolean empty = false;
        synchronized (this) {
            // Emptiness is read before the add inside one lock, so two concurrent first starts
            // cannot both see an empty set.
            empty = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }
        if (empty) {
            this.notifyActivityVisible(activity);
        }
    }

    /**
     * Ignores activities that were never recorded or whose weak entry was collected. It schedules
     * the background transition only when this removal empties the set.
     */
    final void onActivityStopped(final Activity activity) {
        boolean empty = false;
        synchronized (this) {
            if (!this.resumedActivities.contains(activity)) {
                return;
            }
            this.resumedActivities.remove(activity);
            empty = this.resumedActivities.isEmpty();
        }
        if (empty) {
            this.scheduleBackground();
        }
    }

    /**
     * Static entry point that lets other classes in the package reach the private
     * onActivityStarted.
     */
    static void onActivityStarted(final ActivityLifecycleTracker tracker, final Activity activity) {
        tracker.onActivityStarted(activity);
    }
}
