/*
 * Starts the example application's library under Robolectric, then drives one example activity
 * through its whole lifecycle. It prints whether the lifecycle reports the app in the foreground
 * before and after the activity closes.
 */
package com.apptimize;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.apptimize.example.ExampleActivity;
import com.apptimize.example.ExampleApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** Runs the example app under Robolectric (the host): `mvn test -Dtest=ExampleRun`. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

    @Test
    public void runTheExample() {
        ExampleApp app = (ExampleApp) TestHost.prepare();
        app.startLibrary();
        assertNotNull(Apptimize.core);
        System.out.println("started: main process = " + Apptimize.core.manager.isMainProcess()
                + ", event database parts = " + (Apptimize.attributeStore != null));
        // setup takes the activity through create, start and resume.
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        System.out.println("lifecycle foreground (idle) = " + Apptimize.core.lifecycle.isForeground());
        // Pausing, stopping and destroying the only screen lets the lifecycle move toward the
        // background. The only assertion in this test is that core is non-null.
        screen.pause().stop().destroy();
        System.out.println("after the screen closed, pending background; foreground (idle) = "
                + Apptimize.core.lifecycle.isForeground());
    }
}
