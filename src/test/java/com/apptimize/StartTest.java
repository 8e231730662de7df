package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void setupStartsTheCoreInTheMainProcess() {
        TestHost.start(new ApptimizeOptions());
        assertNotNull(Apptimize.core);
        assertTrue(Apptimize.core.manager.isInitialized());
        assertTrue(Apptimize.core.manager.isMainProcess());
        assertNotNull(Apptimize.core.pairing);
        AtomicBoolean ran = new AtomicBoolean();
        Apptimize.core.getDispatcher().dispatch(() -> ran.set(true));
        assertTrue(ran.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void setupRefusesAContextThatIsNotTheApplication() {
        Apptimize.setup(TestHost.prepare().getBaseContext(), "app-key", new ApptimizeOptions());
    }
}
