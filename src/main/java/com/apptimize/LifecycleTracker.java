/*
 * Fans out Android activity lifecycle events to a list of ActivityCallbacks and, where hooking is
 * supported, owns a HookDelegate that receives hook listeners. create resolves the application
 * context and runs TrackerInitTask synchronously, returning whatever tracker the task stored in
 * the AtomicReference. The constructor registers one LifecycleCallbacks with the Application; each
 * platform callback then loops over the listener list and forwards the activity. Because the list
 * is copy-on-write, each dispatch iterates a snapshot, so a listener added during dispatch is
 * first called on the next event.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class LifecycleTracker implements ActivityMonitor {
    private static final String TAG = LifecycleTracker.class.getSimpleName();
    private HookDelegate delegate;
    List<ActivityCallbacks> listeners = new CopyOnWriteArrayList<>();

    LifecycleTracker(Application application, ClassLoader classLoader, RequestQueue requestQueue) {
        LifecycleCallbacks callbacks = new LifecycleCallbacks(this, null);
        // Registered before the hook check, so lifecycle dispatch works whether or not hooking is
        // available.
        application.registerActivityLifecycleCallbacks(callbacks);
        // Without hook support delegate stays null and addHookListener ignores every listener
        // passed to it.
        if (!HookRegistry.isHookable()) {
            ApptimizeLogger.warning(TAG, String.format(KEYS[0]));
        } else {
            this.delegate = new HookDelegate(classLoader);
            // Platform callbacks only report events after registration, so an activity already
            // focused at this point gets its state replayed through a ResumeReplayTask on the
            // request queue instead of inline.
            if (Storage.isActivityFocused(application)) {
                Activity activity = Storage.findActivity(application);
                if (activity != null) {
                    requestQueue.enqueue(new ResumeReplayTask(this, callbacks, activity));
                }
            }
        }
    }

    public static LifecycleTracker create(Context context, RequestQueue requestQueue) {
        Context applicationContext = context.getApplicationContext();
        // Lifecycle callbacks can only be registered on an Application, so any other application
        // context leads to a forced warning and a null result.
        if (!(applicationContext instanceof Application)) {
            ApptimizeLogger.warningForced(TAG, KEYS[1]);
            return null;
        }
        AtomicReference<LifecycleTracker> reference = new AtomicReference<>();
        // runs synchronously, so the reference is filled in when it returns
        requestQueue.runNow(new TrackerInitTask(applicationContext, context, requestQueue, reference));
        return reference.get();
    }

    @Override
    public synchronized void addCallbacks(ActivityCallbacks listener) {
        // The lock only orders additions; dispatch loops don't take it and read the copy-on-write
        // list's snapshot.
        this.listeners.add(listener);
    }

    @Override
    public void addHookListener(HookListener hookListener) {
        // delegate is null when hooking was unavailable at construction, so the listener is
        // dropped then.
        if (this.delegate != null) {
            this.delegate.addHookListener(hookListener);
        }
    }

    /** Hands the platform's lifecycle callbacks to every registered {@link ActivityCallbacks}. */
    static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        final LifecycleTracker tracker;

        /**
         * The second argument is accepted and ignored.
         */
        LifecycleCallbacks(LifecycleTracker tracker, Object marker) {
            this.tracker = tracker;
        }

        @Override
        public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityCreated(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
            // The outState bundle is not passed on; listeners receive only the activity.
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivitySaveInstanceState(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityCallbacks listener : tracker.listeners) {
                listener.onActivityDestroyed(activity);
            }
        }
    }

    /**
     * Log messages for the constructor and create, filled by the static initializer below; static
     * fields initialize in textual order, so this array exists before the initializer writes to
     * it.
     */
    private static final String[] KEYS = new String[2];

    static {
        KEYS[0] = decode("");
        KEYS[1] = decode("");
    }

    /** Decodes an XOR-obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Same scheme as the other decoders: each character is XORed with a key picked by index
        // modulo 5, here from a different set of five keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
