/*
 * Builds an AnalyticsQueue on an SdkCore whose uploader records added events in a list, whose
 * threading check asserts the main looper, and whose store is always initialising. Each test
 * enqueues events, idles the main looper and inspects the list. The last test instead starts the
 * SDK and checks error reporting.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The analytics queue's own rules, on the queue's worker (the main looper here). The event database cannot be
 * opened (its name is a hidden constant), so the queue sees it as still being created (InitializingStore) and the
 * events it would store are taken where its Uploader receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    /**
     * JUnit makes a new instance for each test method, so this list does not carry over between
     * tests.
     */
    private final List<BaseEvent> stored = new ArrayList<>();

    private AnalyticsQueue newQueue() {
        SdkCore.Uploader uploader = new SdkCore.Uploader() {
            @Override
            public void stop() {
            }

            @Override
            public void requestUpload() {
            }

            @Override
            public void add(BaseEvent event) {
                stored.add(event);
            }

            @Override
            public int pendingCount() {
                return 0;
            }

            @Override
            public void saveTo(ApptimizeEventSink store) {
            }

            @Override
            public void onSaved() {
            }
        };
        SdkCore.Threading threading = new SdkCore.Threading() {
            @Override
            public boolean isBackgroundEnabled() {
                return true;
            }

            @Override
            public void checkBackgroundThread() {
                // Fails the test if the queue's background work runs anywhere but the main looper.
                assertTrue(Looper.getMainLooper().isCurrentThread());
            }
        };
        Environment2 storage = () -> new StoreProvider() {
            @Override
            public void recreate() {
            }

            @Override
            public ConfigStore getStore() {
                return new InitializingStore(null);
            }

            @Override
            public ApptimizeEventSink getQueries() {
                // Any attempt to reach the query sink fails the test.
                throw new AssertionError();
            }
        };
        SdkCore core = new SdkCore(uploader, new Handler(Looper.getMainLooper()), () -> threading, storage, null,
                Collections::<String, Object>emptyMap);
        return new AnalyticsQueue(core);
    }

    private static ClientRequestBuilder event(long timestamp) {
        return ((ClientRequestBuilder) LabelEvent.defaultBuilder()).setName("tapped").setEventTimestamp(timestamp);
    }

    private static void runQueue() {
        // Runs every task already posted to the main looper, so the queue's work is done before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pastTheLimitOneLimitEventIsQueuedAndLaterEventsAreRefused() {
        AnalyticsQueue queue = newQueue();
        for (int i = 0; i < 1002; i++) {
            queue.enqueueEvent(event(1_000 + i), Priority.NORMAL);
        }
        runQueue();
        // Of 1002 events, 999 are stored as labels, the 1000th slot holds the limit event, and the
        // last two are refused.
        assertEquals(1000, stored.size());
        assertTrue(stored.get(998) instanceof LabelEvent);
        assertTrue(stored.get(999) instanceof LimitEvent);
    }

    @Test
    public void aClockJumpBackOfOverAMinuteQueuesAGapEventAndTimesKeepIncreasing() {
        AnalyticsQueue queue = newQueue();
        ClientRequestBuilder first = event(1_000_000);
        ClientRequestBuilder slightlyBack = event(990_000);
        ClientRequestBuilder farBack = event(900_000);
        queue.enqueueEvent(first, Priority.NORMAL);
        // 990,000 is 10,000 behind 1,000,000, which is under a minute in milliseconds, so it moves
        // to 1,000,001. 900,000 is 100,001 behind that, which is over a minute, so a gap event at
        // 900,000 is stored before it and it moves to 900,001.
        queue.enqueueEvent(slightlyBack, Priority.NORMAL);
        queue.enqueueEvent(farBack, Priority.NORMAL);
        runQueue();
        assertEquals(4, stored.size());
        assertTrue(stored.get(2) instanceof DurationEvent);
        assertEquals(1_000_001, slightlyBack.timestamp());
        assertEquals(900_000, stored.get(2).timestamp);
        assertEquals(900_001, farBack.timestamp());
        // Sequence numbers count every stored event, the gap event included, so the fourth stored
        // event gets 4.
        assertEquals(1, first.sequenceNumber());
        assertEquals(4, farBack.sequenceNumber());
    }

    @Test
    public void aNewUserIdQueuesTheChangeOnceAndTagsLaterEvents() {
        AnalyticsQueue queue = newQueue();
        queue.onUserIdChanged("user-1");
        queue.onUserIdChanged("user-1");
        ClientRequestBuilder later = event(System.currentTimeMillis());
        queue.enqueueEvent(later, Priority.NORMAL);
        runQueue();
        assertEquals(3, stored.size());
        assertTrue(stored.get(0) instanceof NamedEvent);
        // Index 1 holding the label shows that repeating the same id added no second change event.
        assertTrue(stored.get(1) instanceof LabelEvent);
        assertEquals("user-1", later.userId());
    }

    @Test
    public void theStartedSdkRecordsEachKindOfErrorOnceForItsListener() {
        TestHost.start(new ApptimizeOptions());
        EventRecorder recorder = Apptimize.core.getErrorReporter();
        List<Map<String, Object>> received = new ArrayList<>();
        recorder.setListener((name, properties) -> received.add(properties));
        // The count is taken after the listener is set, so only the two calls below are measured.
        int atStart = received.size();
        recorder.recordError(ErrorCategory.SETTINGS_SAVE, new JSONException("bad"));
        recorder.recordError(ErrorCategory.SETTINGS_SAVE, new JSONException("worse"));
        // Two errors of one category with different messages give a single report.
        assertEquals(atStart + 1, received.size());
    }
}
