/*
 * Checks Apptimize.setup and one settings read. Setup must leave a core with an initialized
 * main-process manager and pairing, and must refuse a context other than the Application.
 * SettingsStore must answer the caller's defaults when its storage lock fails.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Constructor;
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
        // This is asserted right after dispatch returns, so the dispatcher is expected to run the
        // task on the calling thread before returning.
        assertTrue(ran.get());
    }

    @Test(expected = IllegalArgumentException.class)
    public void setupRefusesAContextThatIsNotTheApplication() {
        // getBaseContext gives the application's underlying context, not the Application itself.
        // prepare is used instead of start so that setup has not already run.
        Apptimize.setup(TestHost.prepare().getBaseContext(), "app-key", new ApptimizeOptions());
    }

    @Test
    public void aSettingsReadThatCannotLockTheStorageAnswersTheDefault() throws Exception {
        Application app = TestHost.start(new ApptimizeOptions());
        Constructor<SettingsStore> create = SettingsStore.class.getDeclaredConstructor(HookContext.class);
        create.setAccessible(true);
        SettingsStore settings = create.newInstance(Apptimize.core);
        // the lock file's name is hidden, so the lock opens the files folder itself and fails with an I/O error
        settings.initStorage(app);
        assertTrue(settings.getBoolean(app, "flag", true));
        assertEquals(7L, settings.getLong(app, "count", 7L));
    }
}
