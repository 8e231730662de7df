/*
 * Holds FIFO ActivityCallback jobs that may be handed out only for the activity currently set.
 * Every method synchronizes on the instance, so the current activity and the queue are always read
 * and changed together. dequeueFor returns the oldest job only when asked for that current
 * activity; for any other activity, or when nothing is queued, it returns null and leaves the jobs
 * in place.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class PendingActivityQueue {
    private Activity currentActivity;
    private final Queue<ActivityCallback> pending;
    final UiExecutor owner;

    private PendingActivityQueue(UiExecutor executor) {
        this.owner = executor;
        this.pending = new LinkedList();
    }

    /**
     * The access argument is ignored.
     */
    PendingActivityQueue(UiExecutor executor, AccessMarker access) {
        this(executor);
    }

    public synchronized void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public synchronized void clearActivity(Activity activity) {
        // Identity check: clearing for an activity that was already replaced leaves the newer
        // current activity in place.
        if (activity == this.currentActivity) {
            this.currentActivity = null;
        }
    }

    public synchronized void enqueue(ActivityCallback job) {
        this.pending.add(job);
    }

    public synchronized ActivityCallback dequeueFor(Activity activity) {
        ActivityCallback job;
        if (activity != this.currentActivity || this.pending.isEmpty()) {
            job = null;
        } else {
            job = this.pending.remove();
        }
        return job;
    }

    public synchronized Activity getCurrentActivity() {
        return this.currentActivity;
    }
}
