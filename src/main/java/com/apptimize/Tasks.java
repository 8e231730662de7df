/*
 * Both entry points share run's catch-all; post uses the main thread when a main looper exists and
 * the shared executor otherwise.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

// Runs SDK tasks so that a failing task is logged instead of killing its thread.
class Tasks {
    /**
     * Null when the process has no main looper; post then hands work to ExecutorHolder.executor
     * instead.
     */
    private static final Handler mainHandler = (Looper.getMainLooper() != null) ? new Handler(Looper.getMainLooper()) : null;

    private Tasks() {
    }

    // Runs the task now, logging anything it throws under the tag.
    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLogger.errorWithThrowable(tag, MESSAGE, t);
        }
    }

    // Runs the task later on the main thread, with the same guard.
    static void post(final String tag, final Runnable task) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                Tasks.run(tag, task);
            }
        };
        if (mainHandler != null) {
            mainHandler.post(guarded);
        } else {
            ExecutorHolder.executor.submit(guarded);
        }
    }

    private static final String MESSAGE = "";
}
