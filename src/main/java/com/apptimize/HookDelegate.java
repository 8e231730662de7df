/*
 * On construction, finds the current activity-thread object by reflection and swaps its
 * Instrumentation field for a HookedInstrumentation. From then on, every activity create and
 * destroy, and the application create, is passed to each registered HookListener. Listeners may be
 * added before or after the swap. If any reflective step throws, the failure is only logged and
 * the field keeps its old value.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks the process's {@link Instrumentation} and hands its activity events to the registered listeners.
 */
class HookDelegate {
    private static final String TAG = HookDelegate.class.getSimpleName();
    // The activity thread class, its static accessor for the current thread, the warning on failure.
    private static final String[] NAMES = {"", "", ""};

    /**
     * Copy-on-write, so a listener added on another thread does not disturb a loop over this list
     * that is already in progress.
     */
    final List<HookListener> listeners = new CopyOnWriteArrayList<>();

    HookDelegate(ClassLoader classLoader) {
        try {
            Class<?> threadClass = Class.forName(NAMES[0], false, classLoader);
            Object thread = threadClass.getMethod(NAMES[1]).invoke(null);
            // Only the first field of type Instrumentation is replaced. If no such field exists,
            // nothing is hooked and nothing is logged.
            for (Field field : threadClass.getDeclaredFields()) {
                if (field.getType() == Instrumentation.class) {
                    field.setAccessible(true);
                    Instrumentation original = (Instrumentation) field.get(thread);
                    field.set(thread, new HookedInstrumentation(this, original));
                    break;
                }
            }
        } catch (Exception e) {
            ApptimizeLogger.warningWithThrowable(TAG, NAMES[2], e);
        }
    }

    void addHookListener(HookListener listener) {
        listeners.add(listener);
    }

    /** Takes over the original instrumentation's state and reports activity events. */
    static class HookedInstrumentation extends Instrumentation {
        final HookDelegate delegate;

        HookedInstrumentation(HookDelegate delegate, Instrumentation original) throws IllegalAccessException {
            this.delegate = delegate;
            // Copying every instance field of Instrumentation from the original lets the inherited
            // methods work on the original's state. Static fields are already shared and are
            // skipped.
            for (Field field : Instrumentation.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(this, field.get(original));
                }
            }
        }

        @Override
        public void callApplicationOnCreate(Application app) {
            super.callApplicationOnCreate(app);
            for (HookListener listener : delegate.listeners) {
                listener.onApplicationEvent();
            }
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // The framework call runs first, so listeners see the activity after its onCreate has
            // run.
            super.callActivityOnCreate(activity, icicle);
            for (HookListener listener : delegate.listeners) {
                listener.onActivityEntered(activity);
            }
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            // Here the listeners run before the framework call, while the activity has not yet
            // gone through onDestroy.
            for (HookListener listener : delegate.listeners) {
                listener.onActivityExited(activity);
            }
            super.callActivityOnDestroy(activity);
        }
    }
}
