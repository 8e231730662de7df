/*
 * Activity callback that runs the held Tally on the calling thread, wrapped in enter and exit on
 * Cache.monitor when it is set.
 */
package com.apptimize;

import android.app.Activity;

class RunnableActivityCallback extends ActivityCallback {

    RunnableActivityCallback(UiExecutor executor, Tally runnable) {
        super();
        this.executor = executor;
        this.runnable = runnable;
    }

    private final UiExecutor executor;
    private final Tally runnable;

    @Override
    public void onActivity(Activity activity) {
        try {
            if (Cache.monitor != null) {
                Cache.monitor.enter(runnable);
            }
            runnable.run();
        } finally {
            if (Cache.monitor != null) {
                Cache.monitor.exit();
            }
        }
    }

}
