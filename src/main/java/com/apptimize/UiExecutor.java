/*
 * Routes work to the main thread and pairs queued activity jobs with the current activity. enqueue
 * adds a job to the PendingActivityQueue and then drains on the main thread; setCurrentActivity
 * records the activity and drains on the calling thread; clearActivity leaves queued jobs waiting
 * for the next activity.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Keeps the work on views on the UI thread, and runs jobs that need an activity
 * once that activity is the current one.
 */
public class UiExecutor {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PendingActivityQueue activityQueue = new PendingActivityQueue(this, null);

    /** Fails unless called on the UI thread, where views may be read. */
    public void checkReadThread() {
        // The read and write checks test the same condition; they differ only in the message.
        if (!Storage.isMainThread()) {
            throw new IllegalStateException(MESSAGES[0]);
        }
    }

    /** Fails unless called on the UI thread, where views may be written. */
    public void checkWriteThread() {
        if (!Storage.isMainThread()) {
            throw new IllegalStateException(MESSAGES[1]);
        }
    }

    /** Runs now when on the UI thread, otherwise posts to it. */
    public void execute(Runnable task) {
        if (Storage.isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Runs now when on the UI thread, otherwise posts through the view. */
    public void runOnView(View view, Runnable task) {
        if (Storage.isMainThread()) {
            task.run();
        } else {
            // Off the main thread the task goes through the view's own post rather than the shared
            // handler.
            view.post(task);
        }
    }

    /** Posts through the view, so that the task runs after the pending layout. */
    public void postToView(View view, Runnable task) {
        view.post(task);
    }

    /** Runs the task with the current activity, or once an activity is current. */
    public void runWithActivity(Tally task) {
        // Wraps the Tally as an ActivityCallback so it runs through the same queue as other
        // activity jobs.
        enqueue(new RunnableActivityCallback(this, task));
    }

    /** Queues a job for the current activity and runs what is due. */
    public void enqueue(ActivityCallback job) {
        activityQueue.enqueue(job);
        // Draining goes through execute so it happens on the main thread; off that thread it runs
        // later, and the job is already queued by then.
        execute(new Runnable() {
            @Override
            public void run() {
                runPending(activityQueue.getCurrentActivity());
            }
        });
    }

    /** The activity came to the front: run the jobs queued for it. */
    public void setCurrentActivity(Activity activity) {
        activityQueue.setCurrentActivity(activity);
        // Drains on the calling thread, unlike enqueue, which always drains on the main thread.
        runPending(activity);
    }

    /** The activity left the front: jobs wait for the next one. */
    public void clearActivity(Activity activity) {
        activityQueue.clearActivity(activity);
    }

    private void runPending(Activity activity) {
        // With no current activity, jobs stay queued until setCurrentActivity supplies one.
        if (activity == null) {
            return;
        }
        ActivityCallback job;
        // Keeps dequeuing until dequeueFor returns null, running each job with the activity in
        // turn.
        while ((job = activityQueue.dequeueFor(activity)) != null) {
            job.onActivity(activity);
        }
    }

    private static final String[] MESSAGES = {"", ""};
}
