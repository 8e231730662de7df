/*
 * Checks how ApptimizeLogger routes the line logged when the message hub cannot reach a registered
 * process. The monitor records only lines that carry the test's own DeadObjectException, and
 * printed looks for that same object among the lines Robolectric captured. Together they tell
 * whether the line went to the monitor, to the log, or nowhere.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.DeadObjectException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private final List<ApptimizeOptions.LogLevel> seen = new CopyOnWriteArrayList<>();
    private final DeadObjectException gone = new DeadObjectException();

    @Before
    public void start() {
        TestHost.start(new ApptimizeOptions());
    }

    private void monitor(boolean consume) {
        ApptimizeLogger.setMonitor((level, tag, message, throwable) -> {
            if (throwable == gone) {
                seen.add(level);
            }
        }, consume);
    }

    @After
    public void reset() {
        // The logger is set through static calls, so its monitor and minimum level are put back
        // after each test for the tests that follow.
        ApptimizeLogger.setMonitor(null, false);
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    private static boolean printed(Throwable throwable) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.throwable == throwable);
    }

    // A message to a process that died: the hub drops it without retrying and logs it (forced, DEBUG).
    @Test
    public void theMonitorTakesTheLineOfAMessageToADeadProcess() throws Exception {
        // With consume true, the monitor takes the line in place of the log, which is why
        // printed(gone) is expected to be false.
        monitor(true);
        AtomicInteger sends = new AtomicInteger();
        MessagingTest.registerWithHub(MessagingTest.deadMessenger(sends, gone));
        assertEquals(1, sends.get());
        assertEquals(List.of(ApptimizeOptions.LogLevel.DEBUG), seen);
        assertFalse(printed(gone));
    }

    @Test
    public void aLineBelowTheMinimumLevelIsSuppressed() throws Exception {
        monitor(false);
        // The line is logged at DEBUG, which is below INFO, so neither the monitor nor the log
        // gets it even though consume is false.
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.INFO);
        AtomicInteger sends = new AtomicInteger();
        MessagingTest.registerWithHub(MessagingTest.deadMessenger(sends, gone));
        assertEquals(1, sends.get());
        assertTrue(seen.isEmpty());
        assertFalse(printed(gone));
    }
}
