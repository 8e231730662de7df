/*
 * Gets the RuntimeException for a test by dispatching a TestExceptionTask. The task receives this
 * provider, with its test, name and options, and a holder to fill.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides the {@link RuntimeException} for a test.
 */
class TestExceptionProvider extends ValueProvider<RuntimeException> {

    final ApptimizeOptions options;
    final ApptimizeTest test;
    final String testName;

    TestExceptionProvider(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException get() {
        // The no-argument AtomicReference starts at null, so null is returned when the task stores
        // no exception.
        final AtomicReference<RuntimeException> ref = new AtomicReference<RuntimeException>();
        Apptimize.core.getDispatcher().dispatch(new TestExceptionTask(this, ref));
        return ref.get();
    }

}
