/*
 * Routes every log call through one of two internal paths that can send an entry to LogSink, a
 * registered monitor and Android logcat. The public wrappers differ only in the level and two
 * flags. The forced flag lets an entry through when Settings.isDebug is false, and the remote flag
 * keeps it out of LogSink. Each path runs the same ordered gates: the debug check, then LogSink,
 * then the minimum level (outside debug mode only), then the monitor, and logcat only if the
 * monitor does not consume the entry. The minimum level, the monitor and the consume flag are
 * static and shared by every caller.
 */
package com.apptimize;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Formats log messages and forwards them to the log sink, an optional
 * monitor and logcat.
 */
public class ApptimizeLogger {

    /**
     * Compared by enum ordinal, so the declaration order of LogLevel decides which levels pass. It
     * filters only the monitor and logcat, only when Settings.isDebug is false, and never LogSink.
     */
    private static ApptimizeOptions.LogLevel minLevel = ApptimizeOptions.LogLevel.VERBOSE;
    /**
     * Held in an AtomicReference so that notifyMonitor takes one consistent monitor with a single
     * get, even while setMonitor swaps it from another thread.
     */
    private static AtomicReference<Apptimize.LogMonitor> monitor = new AtomicReference<Apptimize.LogMonitor>(null);
    /**
     * When true, a monitor that received an entry keeps it from reaching logcat. setMonitor forces
     * this false whenever the monitor is null.
     */
    private static boolean consumeLogs = false;
    /**
     * Read by position. Indices 2 and 7 are the fixed tags for forced entries outside debug mode.
     * The others are per-level prefixes: indices 0, 1, 3, 4 and 5 are used without a throwable,
     * and 6 and 8 to 11 with one. Reordering entries changes which text goes with which level.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Strings are kept XOR-masked with a repeating five-step key and unmasked at class load
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index modulo 5, so characters 0 and 5 share a key. Applying
            // decode twice gives back the input, because XOR undoes itself.
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal strings from several decode calls share one instance.
        return new String(chars).intern();
    }

    /**
     * There is no null check. A null level throws in the ordinal comparison, but only once
     * Settings.isDebug is false, because the debug test short-circuits before minLevel is read.
     */
    public static void setMinLevel(ApptimizeOptions.LogLevel level) {
        minLevel = level;
    }

    /**
     * Passing null clears the monitor and turns consumeLogs off, so entries reach logcat again.
     */
    public static void setMonitor(Apptimize.LogMonitor m, boolean consume) {
        monitor.set(m);
        consumeLogs = consume && (m != null);
    }

    /**
     * Recurses through getCause until it reaches null, building a chain of plain Throwable
     * objects. Each one keeps its message and at most the top frame. The original exception
     * classes and any suppressed exceptions are not carried into the copy.
     */
    private static Throwable trimStackTrace(final Throwable throwable) {
        if (throwable == null) {
            return null;
        }

        // Copy the message and the trimmed cause chain
        Throwable trimmed =
                new Throwable(throwable.getMessage(), trimStackTrace(throwable.getCause()));

        if (throwable.getStackTrace().length == 0) {
            // No frames to keep
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            // Keep only the top frame of the captured stack trace
            trimmed.setStackTrace(new StackTraceElement[] {throwable.getStackTrace()[0]});
        }

        return trimmed;
    }

    /**
     * Returns the full trace text, with none of the trimming that trimStackTrace applies.
     */
    public static String getStackTraceText(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Plain variants pass forced=false and remote=false, so outside debug mode they return at once
     * and write nowhere.
     */
    public static void debug(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag,
                message, throwable);
    }

    public static void error(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag,
                message, throwable);
    }

    public static void info(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag,
                message, throwable);
    }

    public static void verbose(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void warningWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag,
                message, throwable);
    }

    /**
     * These three-argument overloads only forward to the WithThrowable method of the same level
     * and kind.
     */
    public static void debug(String tag, String message, Throwable throwable) {
        debugWithThrowable(tag, message, throwable);
    }

    public static void infoForced(String tag, String message, Throwable throwable) {
        infoForcedWithThrowable(tag, message, throwable);
    }

    public static void warningForced(String tag, String message, Throwable throwable) {
        warningForcedWithThrowable(tag, message, throwable);
    }

    public static int sequence = 0;

    // Opaque flag read by EventRecorder.
    static int gate;

    /**
     * Forced variants still log outside debug mode, but under the fixed tag from messages in place
     * of the caller's tag.
     */
    public static void debugForced(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void debugForcedWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message, throwable);
    }

    public static void errorForced(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void errorForcedWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false,
                tag, message, throwable);
    }

    public static void infoForced(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void infoForcedWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag,
                message, throwable);
    }

    public static void verboseForced(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningForced(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningForcedWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag,
                message, throwable);
    }

    /**
     * Remote variants never write to LogSink but otherwise pass the same gates. Since they are not
     * forced, they are dropped entirely outside debug mode.
     */
    public static void debugRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugRemoteWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag,
                message, throwable);
    }

    public static void errorRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorRemoteWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag,
                message, throwable);
    }

    public static void infoRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void infoRemoteWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag,
                message, throwable);
    }

    public static void warningRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningRemoteWithThrowable(String tag, String message, Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag,
                message, throwable);
    }

    /**
     * Forced and remote together: these survive outside debug mode under the fixed tag, yet never
     * reach LogSink.
     */
    public static void debugForcedRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorForcedRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorForcedRemoteWithThrowable(String tag, String message,
                                                      Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag,
                message, throwable);
    }

    public static void infoForcedRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseForcedRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningForcedRemote(String tag, String message) {
        logInternal(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningForcedRemoteWithThrowable(String tag, String message,
                                                        Throwable throwable) {
        logInternalWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag,
                message, throwable);
    }

    /**
     * Passes the entry to the monitor, if one is set.
     *
     * @return true if the monitor consumes the entry
     */
    private static boolean notifyMonitor(ApptimizeOptions.LogLevel level, String tag,
                                         String message, Throwable throwable) {
        // Read once, so the null check and the call see the same monitor even if setMonitor runs
        // in between.
        Apptimize.LogMonitor m = monitor.get();
        if (m == null) {
            return false;
        } else {
            m.log(level, tag, message, throwable);
            // The monitor receives the entry either way, and consumeLogs only decides whether
            // logcat also gets it. An exception thrown by the monitor propagates to the logging
            // caller and skips logcat.
            return consumeLogs;
        }
    }

    /**
     * LogSink is written before the minimum-level check, so outside debug mode it receives forced
     * entries that the monitor and logcat never see. For example, if minLevel is declared after
     * DEBUG in the enum, debugForced in a non-debug run writes to LogSink and then returns.
     */
    private static void logInternal(ApptimizeOptions.LogLevel level, boolean forced,
                                    boolean remote, String tag, String message) {
        if (!Settings.isDebug) {
            if (!forced) {
                return;
            }
            // The tag is replaced here, before any output, so LogSink, the monitor and logcat all
            // see the fixed tag.
            tag = messages[2];
        }
        // LogSink gets level.getTag() as its level text and null as its throwable.
        if(!remote) LogSink.log(level.getTag(), tag, message, null);
        // In debug mode every level passes this check.
        if ((!Settings.isDebug) && (minLevel.ordinal() > level.ordinal())) {
            return;
        }
        if (notifyMonitor(level, tag, message, null)) {
            return;
        }
        // Each level prepends its own prefix from messages. A level with no matching case logs
        // nothing to logcat, though LogSink and the monitor may already have received it.
        switch (level) {
            case DEBUG:
                Log.d(tag, messages[4] + message);
                break;
            case INFO:
                Log.i(tag, messages[3] + message);
                break;
            case VERBOSE:
                Log.v(tag, messages[1] + message);
                break;
            case WARNING:
                Log.w(tag, messages[0] + message);
                break;
            case ERROR:
                Log.e(tag, messages[5] + message);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same gate order as logInternal, but carries the throwable through every output and
     * reads its own tag and prefix slots in messages.
     */
    private static void logInternalWithThrowable(ApptimizeOptions.LogLevel level, boolean forced,
                                                 boolean remote, String tag, String message,
                                                 Throwable throwable) {
        if (!Settings.isDebug) {
            if (!forced) {
                return;
            }
            // Uses index 7 rather than the index 2 that logInternal uses.
            tag = messages[7];
        }
        // Outside debug mode, while HookRegistry reports active calls, the trimmed copy replaces
        // the throwable before any output, so LogSink, the monitor and logcat all receive the
        // shortened chain.
        if (HookRegistry.hasActiveCalls() && !Settings.isDebug) {
            throwable = trimStackTrace(throwable);
        }
        if(!remote) LogSink.log(level.getTag(), tag, message, throwable);
        if ((!Settings.isDebug) && (minLevel.ordinal() > level.ordinal())) {
            return;
        }
        if (notifyMonitor(level, tag, message, throwable)) {
            return;
        }
        switch (level) {
            case DEBUG:
                // The throwable overloads of Log append its stack trace after the prefixed
                // message.
                Log.d(tag, messages[11] + message, throwable);
                break;
            case INFO:
                Log.i(tag, messages[9] + message, throwable);
                break;
            case VERBOSE:
                Log.v(tag, messages[8] + message, throwable);
                break;
            case WARNING:
                Log.w(tag, messages[6] + message, throwable);
                break;
            case ERROR:
                Log.e(tag, messages[10] + message, throwable);
                break;
            default:
                break;
        }
    }
}
