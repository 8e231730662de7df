/*
 * Reads the file named by storeKey and then keeps or removes it, all within one run. The read
 * comes before the touch, so a writable open reports the time left by the previous open, and the
 * record is taken before a read-only open deletes the file.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens a small state file on the disk executor: the file's text and last-modified time go into
 * {@code out} when it exists. A read-only open consumes the file (it is deleted after reading);
 * a writable open keeps it and touches it, so that it carries the time of this open next time.
 */
class StoreOpenTask extends Tally {
    private final Context context;
    private final String storeKey;
    private final AtomicReference<CacheRecord> out;
    private final boolean writable;

    StoreOpenTask(Context context, String storeKey, AtomicReference<CacheRecord> out, boolean writable) {
        this.context = context;
        this.storeKey = storeKey;
        this.out = out;
        this.writable = writable;
    }

    @Override
    public void run() {
        File file = StorageHelper.getFile(context, storeKey);
        try {
            // When the file is missing, out is left as it was, so the caller sees whatever it held
            // before.
            if (file.exists()) {
                InputStream in = new FileInputStream(file);
                try {
                    String text = new String(StreamUtils.readFully(in), StandardCharsets.UTF_8);
                    out.set(new CacheRecord(new Date(file.lastModified()), text));
                } finally {
                    // Closing in finally releases the file even when reading throws.
                    in.close();
                }
            }
            if (writable) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                file.setLastModified(System.currentTimeMillis());
            } else if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            // An IOException is only logged; if the read throws, the create, touch or delete step
            // is skipped for this run.
            ApptimizeLogger.debugWithThrowable(StorageHelper.TAG, storeKey, e);
        }
    }
}
