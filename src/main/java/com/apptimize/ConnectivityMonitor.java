package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

public class ConnectivityMonitor implements ResultListener {
    private static final String TAG = ConnectivityMonitor.class.getSimpleName();
    private static final String[] strings;
    boolean enabled = false;
    private final Context context;
    private static boolean offline;
    private Clock dispatcher;
    private HookContext settings;
    
    public static Long lastCheckTime = null;

    // Decodes the XOR-obfuscated string table.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 109;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
    
    // -- public interface

    /**
     * Construct a new ConnectivityMonitor with the given state.
     *
     * @param context  the context in which this ConnectivityMonitor will run
     * @param initiallyEnabled if non-null, replaces the stored enabled flag
     * @param theSettings the settings supplying the dispatcher and the clock
     */
    public ConnectivityMonitor(Context context, Boolean initiallyEnabled, HookContext theSettings) {
        super();
        this.context = context.getApplicationContext();
        this.settings = theSettings;

        try {
            dispatcher = new SenderBuilder(this)
                    .register(strings[3], ConnectivityMonitor.class.getDeclaredMethod("", boolean.class))
                    .build(theSettings.getExecutor());
        } catch (NoSuchMethodException nsme) {
            ApptimizeLogger.debugForcedWithThrowable(TAG, strings[1], nsme);
        }

        enabled = SettingsStore.getInstance().getBoolean(context, strings[2], false);

        if (initiallyEnabled != null) {
            this.setEnabled(initiallyEnabled);
        }
    }
    
    @Override
    public Supplier<Long> createSyncTask() {
        return new ConnectivityTask(this);
    }
    
    @Override
    public void load() {
        
    }
    
    @Override
    public void requestUpdate() {
        
    }
    
    @Override
    public void onPersisted() {
        
    }

    /**
     * Returns true while enabled; otherwise the result of
     * {@link #checkConnectivity(Context, TimeSource)}.
     *
     * @return a boolean
     */
    public synchronized boolean isOffline() {
        if (enabled) {
            ApptimizeLogger.debugForcedRemote(TAG, strings[0]);
            return true;
        }
        return checkConnectivity(context, settings.getTimeSource());
    }

    /**
     * Checks the active network of the device in the given Context, at most
     * once per second; in between, the previous result is returned.
     *
     * @param context a Context
     * @return true if the device has no active network connection
     */
    public synchronized static boolean checkConnectivity(Context context, TimeSource timeSource) {
        boolean forceOnline = RuntimeFlags.active;
        long thisCheckTime = timeSource.now();
        if (lastCheckTime == null || thisCheckTime >= lastCheckTime + DateUtils.SECOND_IN_MILLIS) {
            if (context.getApplicationContext().checkCallingOrSelfPermission(
                    strings[5])
                    != PackageManager.PERMISSION_GRANTED) {
                offline = false;
                lastCheckTime = thisCheckTime;
                return false; // without permission, report the device as online
            }
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(strings[6]);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if ((networkInfo == null) || !networkInfo.isConnectedOrConnecting()) {
                ApptimizeLogger.debugForcedRemote(TAG, strings[4]);
                offline = true;
                if (forceOnline) {
                    offline = false;
                }
            } else {
                offline = false;
            }
            if (forceOnline) {
                offline = false;
            }
            lastCheckTime = thisCheckTime;
            return offline;
        }
        return offline;
    }

    /**
     * Whether this ConnectivityMonitor is enabled.
     *
     * @return a boolean
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    // -- internal object state

    private synchronized void setEnabledFlag(boolean value) {
        enabled = value;
    }

    /**
     * Sets the enabled flag, dispatches it and stores it.
     *
     * @param value a boolean
     */
    public synchronized void setEnabled(boolean value) {
        this.setEnabledFlag(value);
        dispatcher.dispatch(strings[8], this.createSyncTask(), new Object[]{value});
        SettingsStore.getInstance().putBoolean(context, strings[7], value);
    }
    
}
