/*
 * Lazily creates one started HandlerThread and, on first request, a Handler bound to its looper,
 * so callers post work through getInstance().getHandler().
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The messaging thread of the main process.
 */
class SessionManager extends HandlerThread {
    private static SessionManager instance;
    private Handler handler;

    private SessionManager() {
        super(SessionManager.class.getSimpleName());
    }

    static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
            instance.start();
        }
        return instance;
    }

    synchronized Handler getHandler() {
        if (handler == null) {
            // getLooper waits until the started thread has its looper, which is why getInstance
            // starts the thread before any handler is built.
            handler = new Handler(getLooper());
        }
        return handler;
    }
}
