package com.apptimize;

import android.os.IBinder;

/**
 * Provides the {@link IBinder} of the {@link ApptimizeService}'s messenger.
 */
class BinderProvider extends ValueProvider<IBinder> {

    final ApptimizeService service;

    BinderProvider(ApptimizeService service) {
        this.service = service;
    }

    @Override
    public IBinder get() {
        return service.messenger == null ? null : service.messenger.getBinder();
    }
}
