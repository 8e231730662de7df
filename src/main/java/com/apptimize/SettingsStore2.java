/*
 * Keeps a list of registrations, each pairing a Setting that parses stored text with a StoredValue
 * that holds the live value under a key, and moves them to and from the backing store. loadAll
 * reads the raw strings for the registered keys in one disk section and parses them afterwards.
 * persistAll turns the values into strings or removals and writes them the same way, and
 * saveDelayed and saveSoon schedule the task built in the constructor. The other methods
 * synchronize on the instance, but disable only sets an atomic flag that loadAll and persistAll
 * check first.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore2 {
    public synchronized void loadAll() {
        boolean loopFlag = InstrumentationTest.loopFlag;
        if (disabled.get())
            return;

        // Raw strings are gathered here first, so parsing and setValue happen after the store is
        // saved and the thread policy is restored.
        Map<String, String> loadedValues = new HashMap<String, String>();

        // allowThreadDiskWrites returns the previous policy and loosens it for this thread. The
        // outer finally puts it back even if the store throws.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            ConfigStore source = storage.getStore().getStore();
            try {
                for (ReferenceHolder<?> holder : registrations) {
                    // A key missing from the store maps to null, which later sets that StoredValue
                    // to null. Two holders with the same key get the same string.
                    loadedValues.put(holder.secondary.getKey(), source.getValue(holder.secondary.getKey()));
                    if (loopFlag)
                        break;
                }
                source.reload();
            }
            finally {
                // save runs in finally, so it follows the reads even when one of them throws.
                source.save();
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        for (ReferenceHolder<?> holder : registrations)
        {
            applyLoaded(loadedValues.get(holder.secondary.getKey()), holder);
            if (loopFlag)
                break;
        }
    }

    private <T> void applyLoaded(String loadedValue, ReferenceHolder<T> storePair) {
        try {
            // If parse throws, setValue is skipped and the StoredValue keeps its previous value;
            // the failure is only logged.
            storePair.secondary.setValue(loadedValue != null ? storePair.primary.parse(loadedValue) : null);
        }
        catch (JSONException ex) {
            ApptimizeLogger.warningWithThrowable(tag, messages[2] + storePair.secondary.getKey(), ex);
        }
        catch (NumberFormatException ex) {
            ApptimizeLogger.warningWithThrowable(tag, messages[1] + storePair.secondary.getKey(), ex);
        }
    }

    final synchronized void persistAll() {
        boolean loopFlag = InstrumentationTest.loopFlag;
        if (disabled.get() || !session.getDiskExecutor().isAvailable())
            return;

        Map<String, String> valuesToStore = new HashMap<String, String>();
        for (ReferenceHolder<?> holder : registrations) {
            try {
                // A null map entry means the key is removed, whether it comes from shouldClear or
                // from a null value.
                if (holder.secondary.shouldClear())
                    valuesToStore.put(holder.secondary.getKey(), null);
                else {
                    Object value = holder.secondary.getValue();
                    valuesToStore.put(holder.secondary.getKey(), value == null ? null : value.toString());
                }
            } catch (JSONException ex) {
                ApptimizeLogger.warningWithThrowable(tag, messages[0] + holder.secondary.getKey(), ex);

                session.getErrorReporter().recordEvent(ErrorCategory.SETTINGS_SAVE, new ErrorInfoMap(this, holder, ex));
            }

            if (loopFlag)
                break;
        }

        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            ApptimizeEventSink sink = storage.getStore().getQueries();
            try {
                // Entries come out in HashMap order, so keys are written in no fixed order. A
                // later holder with the same key has already overwritten an earlier one in the
                // map.
                for (Map.Entry<String, String> entry : valuesToStore.entrySet()) {
                    if (entry.getValue() != null)
                        sink.onPropertySet(entry.getKey(), entry.getValue());
                    else
                        sink.onPropertyRemoved(entry.getKey());
                    if (loopFlag)
                        break;
                }
                sink.reload();

                // The listener is notified only after the write loop and reload return; save still
                // runs in finally if either throws.
                listener.onPersisted();
            }
            finally {
                sink.save();
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    public synchronized void removeKey(String key) {
        // Does nothing when the disk executor is unavailable. Otherwise it removes the key with
        // the same policy loosening and save-in-finally as persistAll.
        if (session.getDiskExecutor().isAvailable()) {
            StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
            try {
                ApptimizeEventSink sink = storage.getStore().getQueries();
                try {
                    sink.onPropertyRemoved(key);
                    sink.reload();
                }
                finally {
                    sink.save();
                }
            } finally {
                StrictMode.setThreadPolicy(originalPolicy);
            }
        }
    }

    public synchronized <T> void register(Setting<T> primary, StoredValue<T> secondary) {
        ReferenceHolder<T> holder = new ReferenceHolder<T>();
        holder.primary = primary;
        holder.secondary = secondary;
        registrations.add(holder);
    }

    public synchronized void saveDelayed(long delay) {
        try {
            if (session.getDiskExecutor().isAvailable()) {
                // The scheduler runs the PersistTask built in the constructor. Nothing is
                // scheduled while the disk executor is unavailable.
                scheduler.schedule(delay);
            }
        }
        catch (NumberFormatException ex) {
            throw ex;
        }
    }

    public synchronized void saveSoon() {
        saveDelayed(2*1000);
    }

    public void disable() {
        // Only blocks later loadAll and persistAll calls; a call already running inside the lock
        // completes.
        disabled.set(true);
    }

    public SettingsStore2(final ResultListener listener, Environment2 storage, HookContext session) {
        this.listener = listener;
        this.storage = storage;
        this.session = session;

        // The task is created once here and reused by every saveDelayed call.
        scheduler = session.getTaskFactory().newTask(new PersistTask(this));
    }

    private final HookContext session;
    private final Environment2 storage;
    private final ResultListener listener;
    private final OneShotTask scheduler;
    private List<ReferenceHolder<?>> registrations = new ArrayList<ReferenceHolder<?>>();
    private AtomicBoolean disabled = new AtomicBoolean(false);
    public static Setting<JSONObject> jsonSetting;
    public static Setting<JSONArray> jsonArraySetting;
    public static Setting<Long> longSetting;

    private final String tag = SettingsStore2.class.getSimpleName();
    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        messages = decoded;
    }

    static {
        jsonSetting = new JsonObjectSetting();
        jsonArraySetting = new JsonArraySetting();
        longSetting = new LongSetting();
    }

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
