/*
 * Decides at startup whether the SDK's forced state logging is turned on for this app, and keeps
 * that decision across launches. The constructor picks a process name and opens two stored records
 * and a cache file. From these it may derive a reason string, and it records the class name in a
 * stored ID list when it does. Later, config arrives through onConfigReceived, which can switch
 * logging on. reportPending then turns the collected state into events. Mutable flags are read and
 * written under the instance lock, and the file helpers relax StrictMode only around their own
 * disk access.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor fixes cacheFile, inactive and debuggable. After that, only enabled and flagged
 * change, through onConfigReceived and setEnabled.
 */
public class SdkStateCache {
    private static final String TAG = SdkStateCache.class.getSimpleName();

    // XOR-encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        final String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        };
        STRINGS = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5, so the masks repeat
        // every five characters; position 7, for example, uses 113 because 7 % 5 is 2.
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning makes each table entry share the canonical String instance for its
            // content.
            STRINGS[n] = new String(chars).intern();
        }
    }

    private final boolean debuggable;
    /**
     * An empty name selects the file names without a process suffix, and the name stays empty if
     * the lookup below fails.
     */
    private String processName = ""; // set by constructor
    /**
     * These stay null on the two early-return paths of the constructor, and reportPending nulls
     * primaryRecord once it has been reported.
     */
    CacheRecord primaryRecord = null; // set by constructor
    CacheRecord secondaryRecord = null; // set by constructor
    private String cacheReason = null; // set by constructor

    private boolean enabled = false; // mutable state guarded by this
    private boolean flagged = false; // mutable state guarded by this

    private final File cacheFile;
    private final boolean inactive;

    private final Context appContext;

    public SdkStateCache(Context context, HookContext dispatcher, boolean checkProcess, boolean debuggable) {
        appContext = context.getApplicationContext();
        this.debuggable = debuggable;

        // Without debugging and without a process check, logging is enabled outright and no files
        // are touched. cacheFile stays null here, so the file methods need the full path below to
        // have run.
        if (!debuggable && !checkProcess) {
            cacheFile = null;
            inactive = false;
            cacheReason = null;
            flagged = false;
            enabled = true;
            return;
        }

        // Below API 23 the same enabled-without-files state is used, and a message is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            cacheFile = null;
            inactive = false;
            cacheReason = null;
            flagged = false;
            enabled = true;
            Apptimize.log(STRINGS[31]);
            return;
        }

        if (checkProcess) {
            try {
                final int currentProcessId = android.os.Process.myPid();
                // This looks up the name of the running process whose pid matches this one. Any
                // exception, such as a null process list, leaves the name empty.
                for (ActivityManager.RunningAppProcessInfo processInfo : ((ActivityManager) context.getSystemService(STRINGS[41])).getRunningAppProcesses()) {
                    if (processInfo.pid == currentProcessId) {
                        this.processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception ignored) {
                // Do nothing, just keep existing processName
            }
        }

        // The primary record is opened through openStore and the secondary through
        // openWritableStore; either may be null.
        primaryRecord = StorageHelper.openStore(context, dispatcher, primaryFileName());
        if (primaryRecord != null)
            ApptimizeLogger.debugRemote(TAG, STRINGS[33] + primaryRecord.getTimestamp().getTime() + " " + primaryRecord.getTimestamp() + STRINGS[37] + primaryRecord.getValue());

        secondaryRecord = StorageHelper.openWritableStore(context, dispatcher, secondaryFileName());
        if (secondaryRecord != null)
            ApptimizeLogger.debugRemote(TAG, STRINGS[32] + secondaryRecord.getTimestamp().getTime() + " " + secondaryRecord.getTimestamp());

        // Disk reads are allowed only while the cache file is located and read, and the thread's
        // previous policy is restored even if the read throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            cacheReason = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // Any content read from the cache file becomes the reason; the class name is persisted and
        // the file is deleted so it is consumed once.
        if (null != cacheReason) {
            persistId();
            cacheFile.delete();
        }
        if (primaryRecord != null && primaryRecord.getValue() != null && primaryRecord.getValue().length() > 0) {
            // The record value is split into single characters, and only the first element is
            // compared.
            String[] reasonLetters = primaryRecord.getValue().split("");
            if (reasonLetters.length > 0 && reasonLetters[0].equals(STRINGS[34])) {
                cacheReason = STRINGS[39];
                persistId();
            }
        }
        // This check runs only when no earlier step set a reason. Example: secondary at 1,000,000
        // ms and primary at 1,030,000 ms gives 1,030,000 < 1,060,000, a match. Any primary
        // timestamp earlier than the secondary one also matches.
        if (null == cacheReason && null != primaryRecord && null != secondaryRecord) {
            // primary record written less than a minute after the secondary one
            boolean match = primaryRecord.getTimestamp().getTime() < secondaryRecord.getTimestamp().getTime() + 60 * 1000;
            if (match) {
                cacheReason = STRINGS[38];
                persistId();
            }
        }

        // inactive and flagged are set by whether this class name appears in the stored lists. The
        // final enabled value equals flagged on this path.
        final Set<String> inactiveIds = loadIdSet(STRINGS[35]);
        inactive = inactiveIds.contains(Utils.getClassName());
        ApptimizeLogger.debugRemote(TAG, STRINGS[42] + inactive + STRINGS[36] + inactiveIds);

        final Set<String> flaggedIds = loadIdSet(STRINGS[40]);
        flagged = flaggedIds.contains(Utils.getClassName());

        enabled = flagged;
    }

    /**
     * Returns null when the file is absent or reading fails; an empty file makes Scanner.next
     * throw, which lands in the catch. Otherwise it returns the first token, using the table's
     * charset and delimiter.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        String value = null;

        Scanner scanner = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[27]);
            value = scanner.useDelimiter(STRINGS[25]).next();
        } catch (Exception e) {
            ApptimizeLogger.debugRemote(TAG, STRINGS[26] + Utils.stackTraceToString(e));
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return value;
    }

    /**
     * Adding to a set means that calling this more than once in the constructor leaves the class
     * name stored only once.
     */
    private void persistId() {
        final String className = Utils.getClassName();
        ApptimizeLogger.warningForced(TAG, STRINGS[19] + cacheReason);
        final Set<String> ids = loadIdSet(STRINGS[18]);
        ids.add(className);
        storeValue(STRINGS[20], (new JSONArray(ids)).toString());
    }

    /**
     * The flagged list is stored first. The finally block still applies it in memory if storing
     * throws.
     */
    public void onConfigReceived(JSONObject appearedInConfig) {
        final Set<String> inactiveIds = readIdSet(appearedInConfig, STRINGS[2]);
        final Set<String> flaggedIds = readIdSet(appearedInConfig, STRINGS[1]);
        try {
            storeValue(STRINGS[0], (new JSONArray(flaggedIds)).toString());
        } finally {
            boolean presentInFlaggedConfig = flaggedIds.contains(Utils.getClassName());
            if (presentInFlaggedConfig) {
                boolean statusChange = false;
                // The flags flip under the lock, but the listener runs outside it, and only on a
                // transition from disabled to enabled.
                synchronized (this) {
                    statusChange = !enabled;
                    enabled = true;
                    flagged = true;
                }
                if (statusChange) {
                    Apptimize.onSdkStateEnabled();
                }
            }
        }
    }

    /**
     * Names are built from the process name and class name, so each process of the app uses its
     * own cache, primary and secondary files.
     */
    private String cacheFileName() {
        return processName.equals("") ? STRINGS[7] + Utils.getClassName() : STRINGS[6] + processName + "" + Utils.getClassName();
    }
    private String primaryFileName() {
        return processName.equals("") ? STRINGS[5] : STRINGS[4] + processName;
    }
    private String legacyFileName() {
        return STRINGS[30];
    }
    private String secondaryFileName() {
        return processName.equals("") ? STRINGS[28] : STRINGS[29] + processName;
    }

    public String primaryFilePath(final Context appContext) {
        return StorageHelper.getFile(appContext, primaryFileName()).getAbsolutePath();
    }
    public String legacyFilePath(final Context appContext) {
        // When Environment.usesSdkStorage is set, the legacy file is resolved in the SDK storage
        // directory; otherwise StorageHelper resolves it.
        final File legacyFileFullPath = Environment.usesSdkStorage ? new File(Storage.getSdkStorageDir(appContext), legacyFileName()) : StorageHelper.getFile(appContext, legacyFileName());
        return legacyFileFullPath.getAbsolutePath();
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Logs the message, prefixed with the sdk state, if the cache is enabled.
     * Returns whether the message was logged.
     */
    public boolean logMessage(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (isEnabled()) {
            String prefix = "";
            // The prefix follows a precedence: flagged first, then debuggable, then the default.
            // The reason segment is added only when a reason exists.
            if (flagged) {
                prefix = STRINGS[12] + Utils.getClassName() + STRINGS[10];
            } else if (debuggable) {
                prefix = STRINGS[11];
            } else {
                prefix = STRINGS[9];
            }
            final String reason = cacheReason == null ? "" : STRINGS[13] + cacheReason + "";
            message = prefix + reason + STRINGS[8] + message;

            switch (level) {
                case VERBOSE:
                    ApptimizeLogger.verboseForcedRemote(tag, message);
                    break;
                case DEBUG:
                    ApptimizeLogger.debugForcedRemote(tag, message);
                    break;
                case INFO:
                    ApptimizeLogger.infoForcedRemote(tag, message);
                    break;
                case WARNING:
                    ApptimizeLogger.warningForcedRemote(tag, message);
                    break;
                case ERROR:
                    ApptimizeLogger.errorForcedRemote(tag, message);
                    break;
            }
            // True is returned whenever logging is enabled, whichever level branch ran.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the write, flush and close all succeed. A close failure returns false
     * from the finally block, which replaces the earlier true. An unsupported charset throws
     * UnsupportedEncodingException, an IOException, so it also yields false.
     */
    public synchronized boolean writeCacheFile(String contents) {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cacheFile);
                byte[] bytes = contents.getBytes(STRINGS[21]);
                out.write(bytes, 0, bytes.length);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Deletion is a plain File.delete, so a missing file is not an error here.
     */
    public synchronized void deleteCacheFile() {
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Once onConfigReceived or setEnabled turns logging on, this returns false even for a class
     * listed as inactive.
     */
    public synchronized boolean isInactive() {
        return inactive && !enabled;
    }

    /**
     * Returns an empty set when the key is missing or the JSON is malformed. If a later element
     * fails, the entries added before it are kept.
     */
    private synchronized Set<String> loadIdSet(final String key) {
        final Set<String> ids = new HashSet<String>();
        final String json = SettingsStore.getInstance().getString(appContext, key, null);
        if (json != null) {
            try {
                final JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); ++i) {
                    ids.add(array.getString(i));
                }
            } catch (JSONException e) {
                ApptimizeLogger.errorWithThrowable(TAG, STRINGS[3], e);
            }
        }
        return ids;
    }

    /**
     * Locked on the same monitor as loadIdSet, so a store never interleaves with a load on this
     * instance.
     */
    private synchronized void storeValue(final String key, final String json) {
        SettingsStore.getInstance().putString(appContext, key, json);
    }

    /**
     * optJSONArray yields null when the name is missing or not an array, which gives an empty set.
     * A bad element is logged and skipped without stopping the loop.
     */
    private static Set<String> readIdSet(JSONObject appearedInConfig, String arrayName) {
        final Set<String> ids = new HashSet<String>();
        JSONArray array = appearedInConfig.optJSONArray(arrayName);
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    ids.add(array.getString(i));
                } catch (JSONException e) {
                    ApptimizeLogger.errorWithThrowable(TAG, STRINGS[14], e);
                }
            }
        }
        // A true value for this boolean key adds the own class name, whether or not the array
        // lists it.
        if(appearedInConfig.optBoolean(STRINGS[15])) {
            ids.add(Utils.getClassName());
        }
		return ids;
	}

    /**
     * Reports the recorded sdk state data through the dispatcher's events.
     */
    public void reportPending(HookContext dispatcher) {
        // The primary-record event fires at most once per instance, because the record is cleared
        // afterwards. Its value is attached only when it is non-empty.
        if (primaryRecord != null) {
            final Map<String, Object> extraData = new HashMap<String, Object>();
                if (primaryRecord.getValue() != null && primaryRecord.getValue().length() > 0) {
                    extraData.put(STRINGS[17], primaryRecord.getValue());
                }
            dispatcher.getEvents().recordEvent(ErrorCategory.PRIMARY_RECORD_FOUND, extraData);
            primaryRecord = null;
        }
        // A non-empty reason takes precedence; the inactive event without extra data is recorded
        // only when no reason exists.
        if (cacheReason != null && cacheReason.length() != 0) {
            final Map<String, Object> extraData = new HashMap<String, Object>();
            extraData.put(STRINGS[16], cacheReason);
            dispatcher.getEvents().recordEvent(ErrorCategory.SDK_STATE_CACHE_SET, extraData);
        } else if (inactive) {
            dispatcher.getEvents().recordEvent(ErrorCategory.SDK_STATE_CACHE_SET);
        }
    }

    /**
     * Opens every matching state file in the files directory through the cache file store.
     */
    public static void cleanupStaleFiles(Context context, HookContext dispatcher) {
        final File dataDir = StorageHelper.getFilesDirectory(context);
        // listFiles returns null when the directory is missing or cannot be read, and that case is
        // skipped. Each file whose name starts with one of the three prefixes is passed to
        // openStore.
        File[] list = dataDir.listFiles();
        if (list != null && list.length > 0) for (File file : list) {
            if (file.getName().startsWith(STRINGS[24])  || file.getName().startsWith(STRINGS[23]) || file.getName().startsWith(STRINGS[22])) {
                StorageHelper.openStore(context, dispatcher, file.getName());
            }
        }
    }
}
