/*
 * Checks how ActivityLifecycleTracker reacts as activities come and go under Robolectric.
 * startTracking starts the library through TestHost and adds a listener to the core's tracker that
 * counts session starts and visible activities. Each test then drives activity controllers through
 * their lifecycle, waits with waitPastBackgroundDelay, and compares the counts and isForeground
 * with what it expects.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * JUnit makes a new instance for each test method, so both counters start at zero in every
     * test. They are atomic, so a count made on whatever thread the tracker calls back from is
     * seen by the asserting thread.
     */
    private final AtomicInteger visible = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();

    private ActivityLifecycleTracker startTracking() {
        TestHost.start(new ApptimizeOptions());
        ActivityLifecycleTracker tracker = Apptimize.core.lifecycle;
        tracker.addListener(new ActivityListener() {
            @Override
            public void onSessionStart() {
                sessions.incrementAndGet();
            }

            @Override
            public void onActivityVisible(Activity activity) {
                visible.incrementAndGet();
            }
        });
        return tracker;
    }

    // The idle timer runs on the scheduler; a task queued after it with the same delay runs after it.
    private static void waitPastBackgroundDelay() throws Exception {
        // get blocks until the no-op task has run, for up to 5 s, then throws TimeoutException and
        // fails the test. If the background delay were above 600 ms, this would return before the
        // timer fired.
        ExecutorHolder.scheduler.schedule(() -> null, 600, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void anActivityDestroyedStartsASessionAfterTheBackgroundDelay() throws Exception {
        ActivityLifecycleTracker tracker = startTracking();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        assertEquals(1, visible.get());
        assertFalse(tracker.isForeground());

        activity.pause().stop().destroy();
        assertEquals(0, sessions.get());
        waitPastBackgroundDelay();
        assertEquals(1, sessions.get());
        assertTrue(tracker.isForeground());
        assertEquals(1, Apptimize.core.getSession().getId());
    }

    @Test
    public void anActivityStartedWithinTheDelayStartsNoSession() throws Exception {
        ActivityLifecycleTracker tracker = startTracking();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start().resume();
        activity.pause().stop().destroy();
        Robolectric.buildActivity(Activity.class).create().start().resume();
        waitPastBackgroundDelay();
        assertEquals(0, sessions.get());
        assertFalse(tracker.isForeground());
        assertEquals(1, visible.get());
    }
}
