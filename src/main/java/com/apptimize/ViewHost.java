/*
 * Keeps one ViewState per activity from creation to destruction, in a map with weak keys, so an
 * activity that is dropped does not stay reachable through it. The constructor registers an
 * ActivityLifecycleListener with the monitor. View actions and trigger values are queued on the
 * UiExecutor as PopupActivityCallback jobs, carrying a root view or null. A single layout listener
 * is moved between root views by attach. The static helpers give other classes access to the
 * private steps and to the state factory.
 */
package com.apptimize;

import java.util.Map;
import java.util.WeakHashMap;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Host of the in-app visual changes: follows the activities, re-inspects views on layout,
 * forwards view and trigger events and shows popup values over the current activity.
 */
public class ViewHost {
    // opaque flag
    static int state;

    /** Receives goal values and names. */
    interface GoalController {
        void updateValue(long value);

        void updateName(String name);
    }

    /** Re-inspects the views after a layout pass. */
    interface LayoutHandler {
        void onLayoutChanged();
    }

    /** Shows popup content over the current activity. */
    interface Popups {
        void show(Object content);
    }

    /** Keeps the view state of the activity in front. */
    interface StateTracker {
        void update(Object snapshot);
    }

    /** Writes out what was collected. */
    interface FlushTarget {
        void flush();
    }

    /** The view state of one activity, possibly with a popup value. */
    interface ViewState {
        Object snapshot();

        Object getContent();
    }

    /** Builds the view states. */
    interface ViewStateFactory {
        /** popup and root may be null. */
        ViewState create(Activity activity, ValueHolder popup, View root);

        Object defaultState(Activity activity);
    }

    final GoalController controller;
    final LayoutHandler layoutHandler;
    final Popups popups;
    final StateTracker stateTracker;
    private final FlushTarget flushTarget;
    private final ViewStateFactory stateFactory;
    private final UiExecutor uiExecutor;
    /**
     * Guarded by this: every read and write of the map happens inside a synchronized block or
     * method.
     */
    private final Map<Activity, ViewState> states = new WeakHashMap<Activity, ViewState>();
    /**
     * One listener instance serves every root, so attach can remove it by identity before adding
     * it again.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutForwarder(this);
    /**
     * Volatile so that a value set on one thread is seen by canShow on another.
     */
    private volatile boolean started;

    ViewHost(ActivityMonitor monitor, UiExecutor uiExecutor, ViewStateFactory stateFactory, GoalController controller,
             LayoutHandler layoutHandler, Popups popups, StateTracker stateTracker, FlushTarget flushTarget) {
        this.uiExecutor = uiExecutor;
        this.stateFactory = stateFactory;
        this.controller = controller;
        this.layoutHandler = layoutHandler;
        this.popups = popups;
        this.stateTracker = stateTracker;
        this.flushTarget = flushTarget;
        monitor.addCallbacks(new ActivityLifecycleListener(this));
    }

    public FlushTarget getFlushTarget() {
        return flushTarget;
    }

    /** The listener that stops this host when its work completes. */
    CompletionListener newStopListener() {
        return new StopCallback(this);
    }

    /** The sink for view actions and trigger events. */
    ViewEventCallback newEventCallback() {
        return new ViewActionListener(this);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /** A popup can be shown over the activity when the host runs and follows the activity. */
    public boolean canShow(Activity activity) {
        // False when the host is stopped, when the activity was never created here or has been
        // destroyed, or when it is finishing; started is read first.
        return started && isTracked(activity) && !activity.isFinishing();
    }

    synchronized boolean isTracked(Activity activity) {
        return states.containsKey(activity);
    }

    synchronized ViewState stateFor(Activity activity) {
        return states.get(activity);
    }

    Object defaultStateFor(Activity activity) {
        return stateFactory.defaultState(activity);
    }

    public void handleActivityCreated(Activity activity) {
        synchronized (this) {
            // The state starts with no popup value and the activity's key view as its root. Only
            // the map write happens under the lock; the UiExecutor calls after it run outside it.
            states.put(activity, stateFactory.create(activity, null, ActivityKeys.keyFor(activity)));
        }
        onActivityShown(activity);
    }

    public void handleSaveInstanceState(Activity activity) {
        ViewState viewState = stateFor(activity);
        if (viewState != null) {
            // Untracked activities are skipped, so nothing is snapshotted for an activity that was
            // never created here or that was destroyed.
            stateTracker.update(viewState.snapshot());
        }
    }

    public void handleActivityDestroyed(Activity activity) {
        synchronized (this) {
            states.remove(activity);
        }
        onActivityHidden(activity);
        // A null state makes attach only remove the shared layout listener from this activity's
        // key view.
        attach(null, ActivityKeys.keyFor(activity));
    }

    /** A view action: shows its value over the activity that holds the view. */
    public void handleViewAction(ValueHolder action, View target) {
        // The target's root view, not the target itself, goes to the queued job. The job runs
        // later on the UiExecutor, not inside this call.
        uiExecutor.enqueue(new PopupActivityCallback(this, action, target.getRootView()));
    }

    /** A trigger event: shows its value over the current activity. */
    public void handleTriggerEventValue(ValueHolder value) {
        // A null root leaves the job without a view of its own.
        uiExecutor.enqueue(new PopupActivityCallback(this, value, null));
    }

    // The activity is in front: its queued jobs run, and its state is brought up to date.
    private void onActivityShown(Activity activity) {
        // The resume job is queued before the activity is made current.
        uiExecutor.enqueue(new ActivityResumeListener(this));
        uiExecutor.setCurrentActivity(activity);
    }

    private void onActivityHidden(Activity activity) {
        uiExecutor.clearActivity(activity);
    }

    // Follows the layout of the root view while it shows a tracked state.
    private void attach(ViewState viewState, View root) {
        if (root == null) {
            return;
        }
        ViewTreeObserver observer = root.getViewTreeObserver();
        // Removing first means that repeated calls leave at most one registration on an observer,
        // and a null state leaves none.
        observer.removeOnGlobalLayoutListener(layoutListener);
        if (viewState != null) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Package-level entry points to the private steps, for use by classes other than this one.
     */
    static void onActivityShown(ViewHost host, Activity activity) {
        host.onActivityShown(activity);
    }

    static void onActivityHidden(ViewHost host, Activity activity) {
        host.onActivityHidden(activity);
    }

    static void attach(ViewHost host, ViewState viewState, View root) {
        host.attach(viewState, root);
    }

    static ViewState createState(ViewHost host, Activity activity, ValueHolder popup, View root) {
        return host.stateFactory.create(activity, popup, root);
    }

    /**
     * Returns the popup's value; popup must be non-null.
     */
    static Object popupValue(ViewHost host, Activity activity, ValueHolder popup) {
        return popup.getValue();
    }
}
