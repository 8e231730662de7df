/*
 * Looks up the enrolled variant's name among the state's enrolled experiments, then calls the
 * public no-argument method of that name on the test object by reflection, or baseline when none
 * is found. Any failure is turned into a RuntimeException in the reference; the reference stays
 * null when the code completes normally.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs, on the SDK thread, the code of the variant of a code-block test that this user is
 * enrolled in, or the baseline when there is none. A RuntimeException thrown by that code goes
 * into the reference, so that the caller can rethrow it on its own thread.
 */
class TestExceptionTask extends Tally {
    final TestExceptionProvider outer;
    final AtomicReference<RuntimeException> ref;

    TestExceptionTask(TestExceptionProvider outer, AtomicReference<RuntimeException> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        try {
            Method variantCode = findVariantCode();
            if (variantCode == null) {
                outer.test.baseline();
            } else {
                variantCode.invoke(outer.test);
            }
        } catch (InvocationTargetException e) {
            // Reflection wraps whatever the variant method throws: an unchecked cause is stored as
            // it is, while a checked exception or an Error is wrapped in a new RuntimeException.
            if (e.getCause() instanceof RuntimeException) {
                ref.set((RuntimeException) e.getCause());
            } else {
                ref.set(new RuntimeException(e.getCause()));
            }
        } catch (IllegalAccessException e) {
            ref.set(new RuntimeException(e));
        } catch (RuntimeException e) {
            // Also catches exceptions thrown directly by baseline, which reflection does not wrap.
            ref.set(e);
        }
    }

    // the public no-argument method named like the enrolled variant of the test
    private Method findVariantCode() {
        ExperimentConfig2 state = Apptimize.core.state;
        if (state == null) {
            return null;
        }
        for (Item item : state.getExperimentsByIds(state.getEnrolledIds())) {
            // An experiment whose key matches but whose variant has no name is passed over, and
            // later items are still tried.
            if (outer.testName.equals(item.getKey()) && item.getName() != null) {
                try {
                    // getMethod finds only public methods, inherited ones included, that take no
                    // arguments.
                    return outer.test.getClass().getMethod(item.getName());
                } catch (NoSuchMethodException e) {
                    // A variant name with no matching method falls back to baseline instead of
                    // failing.
                    return null;
                }
            }
        }
        return null;
    }
}
