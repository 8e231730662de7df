package com.apptimize;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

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
        assertNull(ExperimentConfig2.fromJsonString("{\"truncated", Apptimize.core));
    }

    @Test
    public void aConditionThatCannotBeEvaluatedIsUnknownAndMatchesNothing() {
        TestHost.start(new ApptimizeOptions());
        Condition condition = Condition.parse(new JSONObject(), Apptimize.core);
        assertNull(condition.evaluate(null));
        assertTrue(Condition.matchingRules(Collections.singletonList(condition), null).isEmpty());
    }
}
