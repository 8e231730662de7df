/*
 * Reads and writes typed SDK preferences in a SharedPreferences file named KEYS[2] followed by the
 * package name, opened in multi-process mode. Each getter wraps its default in an AtomicReference,
 * runs a read task that may replace it, and returns the reference's value. Each setter, and clear,
 * hands a write task to registerListener, which wraps it in a PreferencesUpdateTask. All tasks go
 * through runWithStorage, which holds the InterProcessLock while the task runs, and all public
 * accessors also synchronize on the instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Storage for the SDK's preferences (a wrapper around
 * android.content.SharedPreferences), guarded by a storage lock.
 */
public class SettingsStore {
    private static final String TAG = SettingsStore.class.getSimpleName();

    private static SettingsStore instance = null;

    private HookContext config = null;

    private InterProcessLock storage;

    /**
     * Creates the shared instance if it does not exist yet.
     */
    public static void init(HookContext config) {
        // Later calls keep the first config, and getInstance returns null until init has run.
        if (instance == null) {
            instance = new SettingsStore(config);
        }
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    private SettingsStore(HookContext config) {
        this.config = config;

        // Placeholder lock until initStorage supplies one bound to a Context.
        storage = new DefaultInterProcessLock();
    }

    final SharedPreferences getPreferences(Context context) {
        // getSharedPreferences may read from disk; allow it on any thread.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            return context.getSharedPreferences(KEYS[2] + context.getPackageName(), Context.MODE_MULTI_PROCESS);
        } finally {
            // Restored in finally so the caller's policy comes back even if getSharedPreferences
            // throws.
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public synchronized boolean getBoolean(Context context, String variableName, boolean defaultValue) {
        // Tasks get the application context, not the caller's context.
        Context ctx = context.getApplicationContext();
        // The default is stored up front: if locking or the task fails with an IOException,
        // runWithStorage only logs, and getBoolean returns defaultValue unchanged.
        AtomicReference<Boolean> result = new AtomicReference<Boolean>(defaultValue);
        runWithStorage(new BooleanReadTask(this, result, ctx, variableName, defaultValue));
        return result.get();
    }

    public synchronized void putBoolean(Context context, String variableName, boolean variableValue) {
        registerListener(context.getApplicationContext(), new BooleanWriteTask(this, variableName, variableValue));
    }

    public synchronized long getLong(Context context, String variableName, long defaultValue) {
        Context ctx = context.getApplicationContext();
        AtomicReference<Long> result = new AtomicReference<Long>(defaultValue);
        runWithStorage(new LongReadTask(this, result, ctx, variableName, defaultValue));
        return result.get();
    }

    public synchronized void putLong(Context context, String variableName, long variableValue) {
        registerListener(context.getApplicationContext(), new LongWriteTask(this, variableName, variableValue));
    }

    public synchronized String getString(Context context, String variableName, String defaultValue) {
        Context ctx = context.getApplicationContext();
        AtomicReference<String> result = new AtomicReference<String>(defaultValue);
        runWithStorage(new StringReadTask(this, result, ctx, variableName, defaultValue));
        return result.get();
    }

    public synchronized void putString(Context context, String variableName, String variableValue) {
        registerListener(context.getApplicationContext(), new StringWriteTask(this, variableName, variableValue));
    }

    public synchronized Date getDate(Context context, String variableName, Date defaultValue) {
        Context ctx = context.getApplicationContext();
        AtomicReference<Date> result = new AtomicReference<Date>(defaultValue);
        runWithStorage(new DateReadTask(this, ctx, variableName, result, defaultValue));
        return result.get();
    }

    public synchronized void putDate(Context context, String variableName, Date date) {
        registerListener(context.getApplicationContext(), new PreferenceDateWriter(this, variableName, date));
    }

    /**
     * Called from the setters while their monitor is held; Java monitors are reentrant, so this
     * nested synchronized call does not block.
     */
    public synchronized void registerListener(Context context, PreferencesUpdate listener) {
        Context ctx = context.getApplicationContext();
        runWithStorage(new PreferencesUpdateTask(this, ctx, listener));
    }

    public synchronized void clear(Context context) {
        registerListener(context.getApplicationContext(), new ClearTask(this));
    }

    void initStorage(Context context) {
        // Replaces the lock for every later call; tasks run before this used the default lock.
        storage = new NamedInterProcessLock(context, KEYS[0]);
    }

    private void runWithStorage(Tally task) {
        try {
            // lock is called outside the inner try, so unlock runs only after the lock was taken.
            storage.lock();
            try {
                task.run();
            } finally {
                storage.unlock();
            }
        } catch (IOException e) {
            // The IOException is logged, not rethrown: callers see no exception, reads return
            // their default and the write task does not complete.
            ApptimizeLogger.errorWithThrowable(TAG, KEYS[1], e);
        }
    }

    /**
     * Holds the lock name, the error message and the preferences file prefix, in that index order.
     */
    private static final String[] KEYS = new String[3];

    static {
        KEYS[0] = decode("");
        KEYS[1] = decode("");
        KEYS[2] = decode("");
    }

    /** Decodes an XOR-obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with a key picked by index modulo 5, using this file's own five
        // keys.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
