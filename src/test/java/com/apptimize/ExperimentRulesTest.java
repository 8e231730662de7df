/*
 * Exercises the experiment rules that need none of the hidden constants: malformed metadata, a
 * condition that cannot be evaluated, equality of request contexts, and the absolute time
 * difference used by the debounce.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The experiment rules that run without the hidden constants (JSON keys, operator names, the version pattern and
 * the digest name are hidden, so parsing real metadata, the operators, version comparison and bucketing stop there).
 */
@RunWith(RobolectricTestRunner.class)
public class ExperimentRulesTest {

    @Test
    public void metadataThatIsNotJsonIsRefusedWithoutThrowingIntoTheApp() {
        TestHost.start(new ApptimizeOptions());
        // A truncated JSON string makes fromJsonString return null rather than throw an exception
        // into the test.
        assertNull(ExperimentConfig2.fromJsonString("{\"truncated", Apptimize.core));
    }

    @Test
    public void aConditionThatCannotBeEvaluatedIsUnknownAndMatchesNothing() {
        TestHost.start(new ApptimizeOptions());
        // An empty JSON object gives a condition with nothing to evaluate, so evaluate answers
        // null for unknown.
        Condition condition = Condition.parse(new JSONObject(), Apptimize.core);
        assertNull(condition.evaluate(null));
        // An unknown result is not a match, so matchingRules leaves the single condition out.
        assertTrue(Condition.matchingRules(Collections.singletonList(condition), null).isEmpty());
        // its targeted JSON is still built, with no resolved value
        assertNotNull(condition.toTargetedJson(null));
    }

    @Test
    public void equalRequestContextsAreOneKey() {
        PropertyLookup device = new PropertyLookup() {
            @Override
            public Object getProperty(String name) {
                return null;
            }

            @Override
            public boolean containsProperty(String name) {
                return false;
            }
        };
        Map<String, Object> values = Collections.singletonMap("plan", "pro");
        Set<Context2> contexts = new HashSet<>();
        contexts.add(new Context2(device, values, values, Collections.emptyMap(), Collections.emptyMap(),
                ResultContext.current(), 1));
        contexts.add(new Context2(device, values, values, Collections.emptyMap(), Collections.emptyMap(),
                ResultContext.current(), 1));
        // Two separately built contexts with the same arguments must be equal and have equal hash
        // codes for the set to keep only one.
        assertEquals(1, contexts.size());
    }

    @Test
    public void theRequestDebounceMeasuresTimeEitherWay() {
        // 10 minus 5 and 5 minus 10 both give 5.
        assertEquals(5L, Utils.absoluteDifference(10L, 5L));
        assertEquals(5L, Utils.absoluteDifference(5L, 10L));
    }
}
