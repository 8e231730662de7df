package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage utility methods
 */
public class Storage
{
    // Strings are stored XOR-masked and decoded once at class load.
    static final String[] STRINGS = decodeAll(new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    });

    /**
     * Class TAG
     */
    public static final String TAG = Storage.class.getSimpleName();

    private static Boolean firstRunFlag = null;
    private static Boolean versionUpdatedFlag = null;

    private static Thread cachedThread = null;

    private static Set<Integer> processIds = null;

    private static final Set<String> expectedSubjectParts = new HashSet<>(Arrays.asList(
            STRINGS[54], STRINGS[53], STRINGS[55]));

    private static Handler mainHandler = (Looper.getMainLooper() != null) ? new Handler(
            Looper.getMainLooper()) : null;

    private static Boolean debuggableFlag = null;

    private static String cpuAbi = null;

    private static String[] decodeAll(String[] encoded)
    {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            decoded[index] = decode(encoded[index]);
        }
        return decoded;
    }

    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Provides the CPU Abi as a String
     * @return
     */
    public static String getCpuAbi() {
        if (cpuAbi != null) {
            return cpuAbi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cpuAbi = Build.CPU_ABI;
        } else {
            cpuAbi = Build.SUPPORTED_ABIS[0];
        }

        return cpuAbi;
    }

    /**
     * Checks if this is an emulated instance or not.
     * @return
     */
    public static boolean isEmulator() {
        String thisAbi = getCpuAbi();

        if (!thisAbi.startsWith(STRINGS[21])) {
            return false;
        }

        if (thisAbi.equals(STRINGS[20])) {
            return false;
        }

        if (isX86()) {
            return false;
        }

        return true;
    }

    /**
     * Checks if the device using x86 architecture or not.
     * @return
     */
    public static boolean isX86() {
        String thisAbi = getCpuAbi();

        if (thisAbi.equals(STRINGS[4]) || thisAbi.startsWith(STRINGS[5])) {
            return true;
        }

        return false;
    }

    /**
     * Checks if architect is arm64 or not.
     * @return
     */
    public static boolean isArm64() {
        String thisAbi = getCpuAbi();
        return thisAbi.endsWith(STRINGS[22]);
    }

    /**
     * Checks if architect is arm or not.
     * @return
     */
    public static boolean isArmeabi() {
        String thisAbi = getCpuAbi();
        return thisAbi.equals(STRINGS[3]);
    }

    /**
     * Stored id of the app/package, also known as anonymous id.
     * @param context
     * @param reporter
     * @return String with id
     */
    public static String getStoredId(final Context context, HookContext reporter)
    {
        final Context appContext = context.getApplicationContext();
        final AtomicReference<String> result = new AtomicReference<>(null);
        result.set(SettingsStore.getInstance().getString(appContext, STRINGS[50],
                null));

        if (result.get() == null)
        {
            SettingsStore.getInstance().registerListener(appContext,
                    new ReferenceCallback(result));
        }

        return result.get();
    }

    /**
     * Is this is a first run or not.
     * @param context
     * @param reporter
     * @return boolean value true for first run, false is not.
     */
    public static boolean isFirstRun(Context context, HookContext reporter) {
        if (firstRunFlag == null) {
            checkVersion(context, reporter);
        }

        return firstRunFlag;
    }

    /**
     * Checks is the version is updated.
     * @param context
     * @param reporter
     * @return
     */
    public static boolean isVersionUpdated(Context context, HookContext reporter) {
        if (versionUpdatedFlag == null) {
            checkVersion(context, reporter);
        }

        return versionUpdatedFlag;
    }

    private static void checkVersion(Context context, HookContext reporter) {
        firstRunFlag = false;
        versionUpdatedFlag = false;
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[38], e);
            return;
        }

        String currentVersion = pInfo.versionName + " " + pInfo.versionCode;

        String oldVersion = SettingsStore.getInstance().getString(context, STRINGS[39], null);

        firstRunFlag = (oldVersion == null);

        if ((oldVersion == null) || (!currentVersion.equals(oldVersion))) {
            versionUpdatedFlag = true;
            SettingsStore.getInstance().putString(context, STRINGS[40], currentVersion);
        }
    }

    /**
     * Key prviously stored, regardless app restart or device reboot.
     * @param context
     * @return The stored key, or null if not previously set.
     */
    public static String getStoredKey(Context context)
    {
        return SettingsStore.getInstance().getString(context, STRINGS[42],
                null);
    }

    /**
     * Saves new session id.
     * @param context
     * @param sessionId id to be saved.
     */
    public static void saveSessionId(Context context, String sessionId)
    {
        SettingsStore.getInstance().registerListener(context,
                new SessionIdHolder(sessionId));
    }

    /**
     * Flag if App is running on main thread or not.
     * @return true if this is the main thread false is not.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Flag that indicates if window has a focus or not.
     * @param activity activity to check for focus.
     * @return true if activity has focus, false otherwise.
     */
    public static boolean isActivityFocused(Context activity)
    {
        activity = findActivity(activity);

        return ((activity != null) && (activity instanceof Activity)
                && ((Activity) activity).hasWindowFocus());
    }

    /**
     * Attempts to find activity, whether we are already in one, or look up the first
     * non-paused activity through reflection.
     * @param context
     * @return activity if found, or null if not found.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper) context).getBaseContext();

            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        if (HookRegistry.isProviderStarted()) {
            try {
                Class<?> activityThreadClass = Class.forName(STRINGS[29]);

                Object activityThread = activityThreadClass.getMethod(
                        STRINGS[34])
                        .invoke(null);

                Field activitiesField = activityThreadClass.getDeclaredField(STRINGS[25]);
                activitiesField.setAccessible(true);

                Object activities = activitiesField.get(activityThread);

                if (activities == null) {
                    return null;
                }

                for (Object record : ((Map) activities).values()) {
                    Class recordClass = record.getClass();

                    Field pausedField = recordClass.getDeclaredField(STRINGS[28]);
                    pausedField.setAccessible(true);

                    if (!pausedField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(STRINGS[26]);
                        activityField.setAccessible(true);

                        return (Activity) activityField.get(record);
                    }
                }

            } catch (ClassNotFoundException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[23], ex);
                return null;
            } catch (IllegalAccessException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[30], ex);
                return null;
            } catch (InvocationTargetException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[33], ex);
                return null;
            } catch (NoSuchFieldException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[31], ex);
                return null;
            } catch (NoSuchMethodException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[35], ex);
                return null;
            } catch (ClassCastException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[27], ex);
                return null;
            } catch (NullPointerException ex) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[32], ex);
                return null;
            } catch (Exception e) {
                ApptimizeLogger.errorRemoteWithThrowable(TAG, STRINGS[24], e);
                return null;
            } finally {
                HookRegistry.stopProvider();
            }
        }

        return null;
    }

    /**
     * @param context
     * @return true if the app is build in debuggable mode or signed with a matching
     *         certificate
     * @param reporter
     */
    public static synchronized boolean isDebuggable(Context context,
            HookContext reporter)
    {
        if (debuggableFlag == null)
        {
            debuggableFlag = verifySignature(context, reporter);
        }

        return debuggableFlag;
    }

    private static boolean verifySignature(Context context, HookContext reporter)
    {

        // check if the application info has the debug flag set
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
        {
            return true;
        }

        PackageInfo pInfo;
        try
        {
            pInfo = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e)
        {
            ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[16], e);
            return false;
        }

        CertificateFactory certFactory;

        try
        {
            certFactory = CertificateFactory.getInstance(STRINGS[18]);
        } catch (CertificateException e)
        {
            ApptimizeLogger.warningForcedWithThrowable(TAG, STRINGS[17],
                    e);
            return false;
        }

        for (Signature signature : pInfo.signatures)
        {
            try
            {
                X509Certificate cert = (X509Certificate) certFactory
                        .generateCertificate(new ByteArrayInputStream(signature
                                .toByteArray()));

                final Set<String> subjectParts = new HashSet<>(Arrays.asList(cert
                        .getSubjectX500Principal().getName().split(",")));

                // Accept when the certificate subject contains all expected name components.
                if (subjectParts.containsAll(expectedSubjectParts))
                {
                    return true;
                }

                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                {
                    if (reporter != null)
                    {
                        reporter.getEventReporter().recordEvent(ErrorCategory.E,
                                new CertificateEvent(cert));
                    }
                }
            } catch (CertificateException e)
            {
                ApptimizeLogger.warningWithThrowable(TAG, STRINGS[19], e);
            }
        }

        return false;
    }

    /**
     * @return device label for user display
     */
    public static String getDeviceName(ApptimizeOptions opts, String sessionId)
    {
        if (opts.getDeviceName() != null)
        {
            return opts.getDeviceName();
        } else
        {
            return Build.MODEL + " " + sessionId.substring(0, 6);
        }
    }

    /**
     * Builds JSON Object containing meta data informaiton for every client.
     *
     * @param context
     * @param sdkInitialized
     * @return JSONObject with information about the client.
     */
    public static JSONObject buildDeviceInfo(final Context context,
            final boolean sdkInitialized) throws JSONException
    {
        final JSONObject deviceData = new JSONObject();
        deviceData.put(STRINGS[43], STRINGS[48]);
        deviceData.put(STRINGS[46], STRINGS[49]);
        deviceData.put(STRINGS[44], Build.VERSION.RELEASE);
        deviceData.put(STRINGS[45], sdkInitialized);
        deviceData.put(STRINGS[47], Storage.getVersionName(context));

        return deviceData;
    }

    /**
     * Runs the clip task directly when on the main thread, otherwise on a new thread
     * and waits for it to finish.
     * @param context
     * @param clip the clip data passed to the task
     */
    public static void runBlockingOnMainThread(Context context, ClipData clip, String api)
    {
        Runnable task = new ClipRunnable(context, clip, api);
        if (Storage.isMainThread())
        {
            task.run();
        } else
        {
            final Thread thread = new NamedThread(task, api);
            thread.start();
            try
            {
                thread.join();
            } catch (InterruptedException e)
            {
                ApptimizeLogger.infoForced(TAG, STRINGS[9] + api + STRINGS[10]);
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Looks up the package info of this app; fails artificially when a test countdown
     * reaches zero.
     * @param context
     * @param flags the flags to describe quere fields.
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    public static PackageInfo getPackageInfo(Context context, int flags)
            throws PackageManager.NameNotFoundException
    {
        if ((DebugSettings.pending > 0) && (--DebugSettings.pending == 0))
        {
            ApptimizeLogger.debugRemote(TAG, STRINGS[37]);
            throw new RuntimeException(STRINGS[36]);
        }
        return context.getPackageManager().getPackageInfo(
                context.getPackageName(), flags);
    }

    /**
     * @param context
     * @return true if android decides this is the main process.
     */
    public static boolean isMainProcess(Context context)
    {
        try
        {
            final PackageInfo packageInfo = getPackageInfo(context, 0);
            String mainProcessName = packageInfo.applicationInfo.processName;
            String currentProcessName = Storage.getCurrentProcessName(context);

            return mainProcessName.equals(currentProcessName);
        } catch (PackageManager.NameNotFoundException | RuntimeException e)
        {
            ApptimizeLogger.errorForced(TAG, STRINGS[8]);
            return false;
        }
    }

    /**
     * Returns an flag that tells if there is any activities with a conflicting process name.
     * @param context
     * @return true if any activities declared in their own proccess.
     */
    public static boolean hasSeparateProcessActivities(Context context)
    {
        try
        {
            PackageInfo packageInfo = getPackageInfo(context,
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo info : packageInfo.activities != null ? packageInfo.activities : new ActivityInfo[0])
            {
                if (!info.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }

            }
            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException exception)
        {
            ApptimizeLogger.errorForced(TAG, STRINGS[41]);

            // we're in error state, return true
            return true;
        }
    }

    /**
     * Provides a flage if there is a process other than the main process for this
     * app package.
     * @param context
     * @return
     */
    public static boolean hasSeparateProcessComponents(Context context)
    {
        try
        {
            if (hasSeparateProcessActivities(context))
            {
                return true;
            }

            PackageInfo packageInfo = getPackageInfo(context,
                    PackageManager.GET_RECEIVERS
                            | PackageManager.GET_SERVICES
                            | PackageManager.GET_PROVIDERS
            );

            for (ActivityInfo info : packageInfo.receivers != null ? packageInfo.receivers : new ActivityInfo[0])
            {
                if (!info.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }
            }

            for (ServiceInfo info : packageInfo.services != null ? packageInfo.services : new ServiceInfo[0])
            {
                if (!info.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }
            }

            for (ProviderInfo info : packageInfo.providers != null ? packageInfo.providers : new ProviderInfo[0])
            {
                if (!info.processName.equals(packageInfo.applicationInfo.processName))
                {
                    return true;
                }
            }

            return false;
        } catch (PackageManager.NameNotFoundException | RuntimeException exception)
        {
            ApptimizeLogger.errorForced(TAG, STRINGS[15]);

            // we're in error state, return true
            return true;
        }
    }

    /**
     * Current running process identifier.
     * @param context
     * @return string value for the process id.
     */
    public static String getCurrentProcessName(Context context)
    {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(STRINGS[0]);
        List<ActivityManager.RunningAppProcessInfo> processes = manager
                .getRunningAppProcesses();

        if (processes == null)
        {
            ApptimizeLogger.warningForced(TAG, STRINGS[1]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo info : processes)
        {
            if (info.pid == android.os.Process.myPid())
            {
                return info.processName;
            }
        }

        ApptimizeLogger.warningForced(TAG, STRINGS[2]);
        return "";
    }

    /**
     * Process name of the declared service with the given class name.
     * @param context
     * @param serviceName class name of the service.
     * @return the process name, or an empty string if not found.
     */
    public static String getServiceProcessName(Context context, String serviceName)
    {
        try
        {
            PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null)
            {
                for (ServiceInfo info : packageInfo.services)
                {
                    if (info.name != null && info.name.equals(serviceName))
                    {
                        return info.processName;
                    }
                }
            }

            ApptimizeLogger.warningForced(TAG, STRINGS[13] + serviceName + STRINGS[14]);
            return "";
        } catch (PackageManager.NameNotFoundException | RuntimeException exception)
        {
            ApptimizeLogger.errorForced(TAG, STRINGS[12]);
            return "";
        }
    }

    /**
     * @param context
     * @return File The directory for Apptimize SDK to save data in.
     */
    public static File getSdkStorageDir(Context context)
    {
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            File apptimizeDir = new File(context.getExternalFilesDir(null), STRINGS[11]);
            apptimizeDir.mkdirs();
            return apptimizeDir;
        } finally
        {
            StrictMode.setThreadPolicy(threadPolicy);
        }

    }

    /**
     * Tags the traffic of the current thread with its id, moved out of the range -256..-1.
     */
    public static void setThreadStatsTag()
    {
        int currentThreadId = (int) Thread.currentThread().getId();

        while (currentThreadId >= -256 && currentThreadId <= -1)
        {
            currentThreadId += 100;
        }

        TrafficStats.setThreadStatsTag(currentThreadId);
    }

    /**
     * Joins the list of java.util.String with a separator.
     * @param strings the list of stings to merge together.
     * @param separator the separator char to merge with.
     * @return a string representation for the list after merging.
     */
    public static String joinStrings(Collection<String> strings, String separator)
    {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = strings.iterator();
        while (iter.hasNext())
        {
            sb.append(iter.next());
            if (iter.hasNext())
            {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a number of milliseconds in a Date.
     * @param date the number of milliseconds since Jan. 1, 1970.
     * @return the date.
     */
    public static Date toDate(Long date)
    {
        return new GenericDate(date, null);
    }

    /**
     * @return name of the manufacturer and the model of the device
     */
    public static String getDeviceDisplayName()
    {
        return capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
    }

    private static String capitalize(String s)
    {
        if (Character.isLowerCase(s.charAt(0)))
        {
            return Character.toUpperCase(s.charAt(0)) + s.substring(1);
        }

        return s;
    }

    /**
     * @return name of the device version
     */
    public static String getSdkVersion()
    {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    /**
     * Application version name as defined in the manifest.
     * @param context
     * @return string of the version name.
     */
    public static String getVersionName(Context context)
    {
        try
        {
            return getPackageInfo(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[6], e);
            return STRINGS[7];
        } catch (RuntimeException e)
        {
            ApptimizeLogger.errorWithThrowable(TAG, STRINGS[6], e);
            return STRINGS[7];
        }
    }

    /**
     * Checks if the list is empty or has reference to null object.
     * @param list
     * @return true if list is null/empty or false otherwise.
     */
    public static boolean isNullOrEmpty(List list)
    {
        return (list == null) || list.isEmpty();
    }

    /**
     * Checks if the instance of the provided object has a class with annotation apptimize.
     * @param activity
     * @return true if class is annotated with apptimize
     */
    public static boolean isExplicitlyEnabled(Activity activity)
    {
        return (activity != null) && activity.getClass()
                .isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    /**
     * Post this task to the main thread queue, usually this is the UI thread.
     * @param runnable
     */
    public static void postToMainThread(Tally runnable)
    {
        final DispatchRunnable task = new DispatchRunnable(runnable);
        if (null != mainHandler)
        {
            mainHandler.post(task);
        } else
        {
            // no main looper: fall back to the background executor
            ExecutorHolder.executor.submit(task);
        }
    }

    /**
     * Ids of the running app processes.
     * @param context
     * @return set of process ids, empty if they can't be retrieved.
     */
    public static Set<Integer> getRunningProcessIds(Context context)
    {
        if (processIds != null)
        {
            return processIds;
        }

        Set<Integer> ids = new HashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
                .getSystemService(STRINGS[52])).getRunningAppProcesses();

        if (processes == null)
        {
            ApptimizeLogger.warningRemote(TAG, STRINGS[51]);
            return ids;
        }

        for (ActivityManager.RunningAppProcessInfo info : processes)
        {
            ids.add(info.pid);
        }

        return ids;
    }
}
