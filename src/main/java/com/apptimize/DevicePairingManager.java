/*
 * Decides at construction whether device pairing applies and, if it does, loads a stored pairing
 * code and runs a PairingTask on the shared executor in the background. The code and its expiry
 * live in SettingsStore: generatePairingCode writes them, refreshPairingCode extends the expiry,
 * and loadPairingCode reads them back and drops expired codes. Atomic flags record whether pairing
 * started and whether it completed. waitForInit blocks on the pending task, then turns a started
 * pairing into a completed one and persists that. registerListener and setCallback let outside
 * code react, and notifyCallback reports the outcome to the current SessionOwner.
 */
package com.apptimize;

import android.content.Context;
import android.text.format.DateUtils;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DevicePairingManager {

    /**
     * Fourteen key and message strings, each produced by decode when the class loads and looked up
     * by fixed index in the methods below.
     */
    private static final String[] strings;
    static { String[] values = new String[14];
values[0] = decode("");
values[1] = decode("");
values[2] = decode("");
values[3] = decode("");
values[4] = decode("");
values[5] = decode("");
values[6] = decode("");
values[7] = decode("");
values[8] = decode("");
values[9] = decode("");
values[10] = decode("");
values[11] = decode("");
values[12] = decode("");
values[13] = decode("");
        strings = values;
    }

    // Decodes one character per step, starting with a decode step for strings of length 0 or 1
    private static String decode(String encoded) {
        // XORs each character in place with one of five keys chosen by its position modulo 5. The
        // outer loop alternates between a length check and decoding one character, and an empty
        // input returns at once.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int charIndex = 0;
        int step = length == 1 ? 0 : 1;

        while (true) {
            if (step == 0) {
                int position = charIndex;
                while (true) {
                    char c = chars[position];
                    int key;

                    // The keys repeat in a cycle: for a seven-character input, indexes 0 to 4 use
                    // the five cases in order, and indexes 5 and 6 reuse cases 0 and 1.
                    switch (charIndex % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 71;
                        break;
                    }

                    chars[position] = (char) (c ^ key);
                    charIndex++;
                    if (length != 0) {
                        break;
                    }
                    position = length;
                }
                step = 1;
                continue;
            }

            if (length <= charIndex) {
                return new String(chars).intern();
            }
            step = 0;
        }
    }

    /**
     * Resolved once in the first constructor, where a properties override wins over the options
     * value.
     */
    private final boolean devicePairingEnabled;

    /* package */ final String environment, appToken, appKey;
    /* package */ final Context context;
    /* package */ final StateStore stateStore;
    /* package */ final AtomicBoolean pairingStarted = new AtomicBoolean(false);
    /* package */ final AtomicBoolean pairingComplete = new AtomicBoolean(false);

    /**
     * Future of the submitted PairingTask. It is null when none was submitted or after waitForInit
     * has consumed it, and startPairingTask won't submit another while this one is unfinished.
     */
    private final AtomicReference<Future<?>> initFuture = new AtomicReference<Future<?>>(null);

    /* package */ final AtomicReference<String> pairingCode = new AtomicReference<String>(null);

    private final AtomicReference<SessionOwner> callback = new AtomicReference<SessionOwner>(null);

    public static final String logTag = DevicePairingManager.class.getSimpleName();

    public DevicePairingManager(final Context context, final HookContext hookContext,
                                final String environment, final String appToken, final String appKey,
                                StateStore stateStore, final ApptimizeOptions apptimizeOptions,
                                Properties properties) {
        // Captured on entry; the counter below moves only when this constructor goes on to call
        // startPairingTask.
        boolean countStart = RuntimeFlags.enabled;

        this.stateStore = stateStore;
        this.appKey = appKey;
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;

        // A non-null override from properties takes precedence; otherwise the options decide.
        Boolean overrideValue = PairingOverrides.readDevicePairingEnabled(properties);
        if (overrideValue != null) {
            devicePairingEnabled = overrideValue;
        } else {
            devicePairingEnabled = apptimizeOptions.isDevicePairingEnabled();
        }

        // Nothing to do when pairing is off, or on a debuggable build with developer mode disabled
        if (!devicePairingEnabled ||
                (Storage.isDebuggable(context, hookContext) && apptimizeOptions.isDeveloperModeDisabled())) {
            return;
        }

        // Any of these treats the device as already paired and starts no task: a properties
        // override, a debuggable build, or either of two stored settings flags set to true.
        if (PairingOverrides.hasPairingOverride(properties) ||
            Storage.isDebuggable(context, hookContext) ||
            SettingsStore.getInstance().getBoolean(context, strings[9], false) ||
            SettingsStore.getInstance().getBoolean(context, strings[8], false)) {
            pairingComplete.set(true);
            return;
        }

        startPairingTask();
        if (countStart) {
            RuntimeCounters.count++;
        }
    }

    /**
     * Sets the completion and enabled state directly, reading no settings and starting no task.
     */
    public DevicePairingManager(
            final Context context, final HookContext hookContext, final String environment,
            final String appToken, final String appKey, StateStore stateStore,
            final boolean completePairing, final boolean devicePairingEnabled) {

        this.stateStore = stateStore;
        this.appKey = appKey;
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;

        pairingComplete.set(completePairing);

        this.devicePairingEnabled = devicePairingEnabled;
    }

    private void startPairingTask() {
        // Re-reads storage on every call, so a missing or expired code becomes null here and
        // blocks submission.
        pairingCode.set(loadPairingCode(context));

        Future<?> init = initFuture.get();

        // Skips when already paired, when there is no usable code or app key, or when an earlier
        // task is still running; a finished earlier future is replaced.
        if (pairingComplete.get() || pairingCode.get() == null ||
                appKey == null || (init != null && !init.isDone())) {
            return;
        }

        initFuture.set(ExecutorHolder.executor.submit(new PairingTask(this)));
    }

    /**
     * Returns true if pairing is complete or a pairing code is available
     */
    public boolean isPairingActive() {
        // Uses the cached code, so a code that expired after the last startPairingTask still
        // counts here.
        return pairingComplete.get() || pairingCode.get() != null;
    }

    public boolean waitForInit() {
        Future<?> init = initFuture.get();

        if (null != init) {
            try {
                // Blocks until the task ends. An ExecutionException is logged, and handling then
                // continues as if the task had finished.
                init.get();
            } catch (InterruptedException e) {
                ApptimizeLogger.errorWithThrowable(logTag, strings[11], e);
                // init did not finish: keep the interrupt and the pending init
                Thread.currentThread().interrupt();
                return pairingComplete.get();
            } catch (ExecutionException e) {
                ApptimizeLogger.errorWithThrowable(logTag, strings[10], e);
            }

            // Cleared so that later calls return at once without logging again.
            initFuture.set(null);

            // Only a task that set pairingStarted leads to completion, which markPairingEnabled
            // also persists.
            if (pairingStarted.get()) {
                pairingComplete.set(true);
                markPairingEnabled(context);

                // With RuntimeFlags off, a successful pairing returns here. Otherwise, and
                // whenever pairing didn't start, the error below is logged with the current code.
                if (!RuntimeFlags.enabled) {
                    return pairingComplete.get();
                }
            }

            ApptimizeLogger.error(logTag, strings[12] + pairingCode.get());
        }

        return pairingComplete.get();
    }

    public boolean isEnabledOption() {
        return devicePairingEnabled;
    }

    public static void markPairingEnabled(Context context) {
        // Writes true under strings[0] and logs a debug message.
        SettingsStore.getInstance().putBoolean(context, strings[0], true);
        ApptimizeLogger.debug(logTag, strings[1]);
    }

    public void registerListener(final ResponseFactory factory) {
        if (factory == null) {
            return;
        }
        // Nothing to listen for when pairing is off or already complete.
        if (!devicePairingEnabled ||
                pairingComplete.get()) {
            return;
        }
        ResponseRegistrar responseRegistrar = new ResponseRegistrar(context);
        responseRegistrar.register(factory);

        // The callback holds this manager, tying responses from the factory back to it.
        PairingCallback callback = new PairingCallback(this, null);

        factory.createResponse(callback);
    }

    public void setCallback(SessionOwner sessionOwner) {
        callback.set(sessionOwner);
    }

    /* package */ final void notifyCallback() {
        // With no SessionOwner set, no notification is made; otherwise it receives true only when
        // pairing is both complete and enabled.
        if (callback.get() != null) {
            callback.get().onPairingState(pairingComplete.get() && devicePairingEnabled);
        }
    }

    /**
     * @return a newly generated pairing code, stored with an expiry one hour from now
     */
    public static String generatePairingCode(Context context) {
        Date expireDate = new Date(new Date().getTime() + DateUtils.HOUR_IN_MILLIS);
        SecureRandom random = new SecureRandom();
        // Each of the two random values falls in 0..65534 and is formatted into the code with the
        // strings[5] pattern.
        String pairingCode = String.format(strings[5],
                Integer.valueOf(random.nextInt(65535)), Integer.valueOf(random.nextInt(65535)));

        // Stores the code, an expiry one hour ahead (now + 3,600,000 ms) and a false flag.
        SettingsStore.getInstance().putString(context, strings[2], pairingCode);
        SettingsStore.getInstance().putDate(context, strings[3], expireDate);
        SettingsStore.getInstance().putBoolean(context, strings[4], false);

        return pairingCode;
    }

    /**
     * @return pairing code or null if pairing code is not currently generated.
     */
    public static String loadPairingCode(Context context) {
        String code = SettingsStore.getInstance().getString(context, strings[6], (String) null);
        Date dueTime = SettingsStore.getInstance().getDate(context, strings[7], (Date) null);

        // If either the code or its expiry is missing, there is no code.
        if (code == null || dueTime == null) {
            return null;
        }

        Date currentTime = new Date();

        // before is strict, so a code whose expiry equals the current time still counts as valid.
        if (dueTime.before(currentTime)) {
            return null;
        }

        return code;
    }

    public static String refreshPairingCode(final Context context) {
        // Extends the expiry of a still valid pairing code by one hour from now
        String pairingCode = loadPairingCode(context);

        // Without a valid code nothing is written and null is returned.
        if (pairingCode == null) {
            return null;
        }

        Date expireDate = new Date(new Date().getTime() + DateUtils.HOUR_IN_MILLIS);
        SettingsStore.getInstance().putDate(context, strings[13], expireDate);

        return pairingCode;
    }

    /* package */ final void startPairing() {
        // Reruns the same checks, so a code generated after construction can start a task if none
        // is running.
        startPairingTask();
    }
}
