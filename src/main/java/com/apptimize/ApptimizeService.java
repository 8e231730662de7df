/*
 * Bound service that returns a binder built by BinderProvider from this service to every client
 * that binds.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The service of the app's main SDK process. Other processes bind it to reach the message hub.
 */
public class ApptimizeService extends Service {
    Messenger messenger;

    @Override
    public IBinder onBind(Intent intent) {
        // The shared messenger is fetched on the first bind and kept for every later bind.
        if (this.messenger == null) {
            this.messenger = MessageHub.getSharedMessenger();
        }
        return new BinderProvider(this).get();
    }
}
