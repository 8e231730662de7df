/*
 * Starts the library the way a host Application does, with the logger configured first so that
 * lines logged during setup itself reach the monitor.
 */
package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeLogger;
import com.apptimize.ApptimizeOptions;

/** The example host app: it starts the library from its Application, as an app does. */
public class ExampleApp extends Application {

    static final String APP_KEY = "example-app-key";

    /** Starts the library; the host calls it once its process is set up. */
    public void startLibrary() {
        ApptimizeLogger.setMinLevel(ApptimizeOptions.LogLevel.VERBOSE);
        // consume is false, so the monitor prints each line and the line still goes to the log as
        // well.
        ApptimizeLogger.setMonitor((level, tag, message, throwable) ->
                System.out.println("monitor " + level + " " + tag + " " + message), false);
        ApptimizeOptions options = new ApptimizeOptions();
        options.setDevicePairingEnabled(false);
        Apptimize.setup(this, APP_KEY, options);
    }
}
