/*
 * Checks the public value calls of Apptimize right after a fresh setup with no experiment data:
 * flags are off, variables and vars are at their defaults, and there is no test info, metadata or
 * variants. It also checks how runTest runs a baseline and how setUserAttribute refuses a null
 * name.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VariablesTest {

    @Before
    public void start() {
        TestHost.start(new ApptimizeOptions());
    }

    @Test
    public void aFeatureFlagIsOffOnAFreshStart() {
        assertFalse(Apptimize.isFeatureFlagOn("new_checkout"));
    }

    @Test
    public void codeVariablesReturnTheirDefaultsOnAFreshStart() {
        assertEquals(7, Apptimize.getIntegerVariable("columns", 7));
        assertEquals(1.5, Apptimize.getDoubleVariable("ratio", 1.5), 0);
    }

    @Test
    public void aVarIsRegisteredAndReturnsItsDefaultOnAFreshStart() {
        ApptimizeVar<String> title = ApptimizeVar.createString("title", "Hello");
        assertTrue(VariableRegistry.getAll().get("title").contains(title));
        assertEquals("Hello", title.value());
    }

    @Test
    public void noTestInfoNoMetadataAndNoVariantsOnAFreshStart() {
        assertNull(Apptimize.getTestInfo());
        assertTrue(Apptimize.getMetadataStateFlags().isEmpty());
        assertTrue(Apptimize.getVariants().isEmpty());
    }

    @Test
    public void runTestRunsTheBaselineOnTheSdkThreadAndRethrowsWhatItThrows() {
        // The thread that runs baseline is named Apptimize.TAG, as asserted below, so an
        // AtomicReference carries it back to the test thread.
        AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        IllegalStateException failure = new IllegalStateException();
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> Apptimize.runTest("test", new ApptimizeTest() {
            @Override
            public void baseline() {
                ranOn.set(Thread.currentThread());
                throw failure;
            }
        }));
        // assertSame shows that the exception thrown in baseline is rethrown as is, not wrapped in
        // a new exception.
        assertSame(failure, thrown);
        assertEquals(Apptimize.TAG, ranOn.get().getName());
    }

    @Test
    public void aNullAttributeNameIsRefusedWithAWarning() {
        // Clearing the log first leaves only the warnings from the two calls below: one from the
        // String overload and one from the numeric overload.
        ShadowLog.clear();
        Apptimize.setUserAttribute(null, "gold");
        Apptimize.setUserAttribute(null, 3);
        long warnings = ShadowLog.getLogsForTag(Apptimize.LOG_TAG).stream().filter(log -> log.type == Log.WARN).count();
        assertEquals(2, warnings);
    }
}
