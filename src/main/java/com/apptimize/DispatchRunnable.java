package com.apptimize;

class DispatchRunnable implements Runnable {
    @Override
    public void run() {
        Tasks.run(AppEnvironment.TAG, runnable);
    }

    DispatchRunnable(Config runnable) {
        this.runnable = runnable;
    }

    final Config runnable;
}
