/*
 * Puts the Robolectric application into the state a host app gives the library, then lets start
 * call Apptimize.setup with a fixed key. Tests that call setup themselves, or that check its
 * refusals, use prepare alone.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** The host app's part in the tests: what its merged manifest and the device give the library, then the start. */
final class TestHost {

    private TestHost() {
    }

    static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        // the app's merged manifest declares the library's service (src/main/AndroidManifest.xml)
        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = ApptimizeService.class.getName();
        // Using the application's own process name keeps the service in the main process.
        // Storage.hasSeparateProcessComponents therefore answers false until a test moves the
        // service.
        service.processName = app.getApplicationInfo().processName;
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // the library asks for the activity service under its own (hidden) name
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService(Storage.STRINGS[0], app.getSystemService(ActivityManager.class));
        // Clears the static core so that the next setup starts fresh instead of finding the
        // previous test's core.
        Apptimize.core = null;
        org.robolectric.shadows.ShadowLog.stream = System.out;
        return app;
    }

    static Application start(ApptimizeOptions options) {
        Application app = prepare();
        Apptimize.setup(app, "app-key", options);
        return app;
    }
}
