/*
 * Adapts a Tally to Runnable by handing it to Tasks.run under the Storage tag.
 */
package com.apptimize;

class DispatchRunnable implements Runnable {
    @Override
    public void run() {
        Tasks.run(Storage.TAG, runnable);
    }

    DispatchRunnable(Tally runnable) {
        this.runnable = runnable;
    }

    final Tally runnable;
}
