/*
 * Wraps file and store access in StrictMode relaxations so it can run on a thread whose policy
 * forbids disk use. Each method saves the old policy and restores it in finally.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageHelper {
    public static File getFilesDirectory(Context context) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public static File getFile(Context context, String name) {
        return new File(getFilesDirectory(context), name);
    }

    public static CacheRecord openStore(Context context, HookContext session, String storeKey) {
        // openStore and openWritableStore differ only in the writable flag passed to
        // StoreOpenTask.
        return openStoreInternal(context, session, storeKey, false);
    }

    public static CacheRecord openWritableStore(Context context, HookContext session, String storeKey) {
        return openStoreInternal(context, session, storeKey, true);
    }

    private static CacheRecord openStoreInternal(Context context, HookContext session, String storeKey, boolean writable) {
        AtomicReference<CacheRecord> result = new AtomicReference<CacheRecord>(null);
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // runAndWait hands the task to the disk executor, and the task passes its CacheRecord
            // back through the AtomicReference.
            session.getDiskExecutor().runAndWait(new StoreOpenTask(context, storeKey, result, writable));
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        // The result is null if the task did not set a record.
        return result.get();
    }

    public static final String TAG = StorageHelper.class.getSimpleName();
}
