/*
 * Sets the clipboard's primary clip from the stored context and logs any failure with the api
 * label instead of throwing.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts a clip on the system clipboard; it must run on a thread with a looper or the main thread.
 */
class ClipRunnable implements Runnable {
    private static final String TAG = ClipRunnable.class.getSimpleName();

    final Context context;

    final ClipData clip;

    final String api;

    ClipRunnable(Context context, ClipData clip, String api) {
        this.context = context;
        this.clip = clip;
        this.api = api;
    }

    @Override
    public void run() {
        // Any RuntimeException, including a NullPointerException when getSystemService returns
        // null, is logged together with api and swallowed, so the calling thread keeps running.
        try {
            ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(this.clip);
        } catch (RuntimeException e) {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[0] + this.api, e);
        }
    }

    private static final String[] STRINGS = new String[]{""};
}
