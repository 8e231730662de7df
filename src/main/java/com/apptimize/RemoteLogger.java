/*
 * Records diagnostic entries as JSON in an append-mode file in the app's files directory, gated by
 * Settings.enabled and the runtime active flag. initialize stores the collaborators in static
 * fields and starts a timer that runs FlushTask; it must run before anything is written, since
 * writeEntry needs the stored context and session provider. The log methods build a JSONObject
 * (message, data, stack trace or experiment list) and pass it to writeEntry. writeEntry opens the
 * file on first use and writes each line of the pretty-printed entry with a prefix of type,
 * session id and a running line counter. writeEntry and FlushTask share the class monitor, the
 * writer and the flush marker.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteLogger {
    final static String TAG = RemoteLogger.class.getSimpleName();

    /**
     * Set by enable and cleared by disable; every log method and writeEntry return without output
     * while it is false.
     */
    static boolean active = false;
    /**
     * Once true, sendStartupData no longer writes the audience.
     */
    private static boolean hasUploaded = false;

    private static Context context = null;

    private static SettingsProvider settingsProvider = null;
    private static ViewHost viewHost = null;
    private static HookContext sessionProvider = null;
    /**
     * Opened lazily by writeEntry and set back to null by disable, so the first write after
     * re-enabling reopens the file.
     */
    private static OutputStreamWriter writer = null;
    /**
     * Counts written lines, not entries, and is part of every line prefix; the shown code never
     * resets it.
     */
    private static int lineIndex = 0;
    /**
     * Read from the session provider only when the writer is opened, so every line written through
     * one open writer carries the same session id.
     */
    private static int sessionId = 0;

    /**
     * Flush marker: zero means a flush is pending, and FlushTask replaces it with the current time
     * after flushing, so later ticks skip until resetLastFlush sets it back to zero.
     */
    static long lastFlushTime = 0;

    private static Timer timer = null;

    public static void initialize(HookContext sessionProvider, Context applicationContext, SettingsProvider settingsProvider, ViewHost viewHost) {
        if (Settings.enabled) {
            RemoteLogger.sessionProvider = sessionProvider;
            context = applicationContext;
            RemoteLogger.settingsProvider = settingsProvider;
            RemoteLogger.viewHost = viewHost;

            // The timer is created only once, so repeated initialize calls replace the
            // collaborators without scheduling more tasks; the task first runs after 1000 ms and
            // then every 1000 ms.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new FlushTask(), 1000, 1000);
            }
        }
    }

    public static void enable() {
        active = true;
    }

    public static void disable() {
        // The closing message must be logged before active is cleared, because logMessage returns
        // immediately once active is false.
        logMessage(strings[19]);

        active = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                // Do nothing
            } finally {
                writer = null;
            }
        }
    }

    public static void resetLastFlush() {
        lastFlushTime = 0;
    }

    /**
     * Put things into the file that are specific to this app launch
     */
    public static void sendStartupData() {
        if (!Settings.enabled) {
            return;
        }

        if (active) {
            Log.i(TAG, strings[6]);
            // If there is no audience or toJson throws, hasUploaded stays false and the next call
            // tries again.
            if (!hasUploaded) {
                // settingsProvider and viewHost are dereferenced without checks, so initialize
                // must have stored them first.
                Audience audience = settingsProvider.getAudience();
                if (audience != null) try {
                    writeEntry(strings[5], audience.toJson());
                    hasUploaded = true;
                } catch (JSONException ignored) {
                }
            }

            ExperimentConfig2 experimentConfig = settingsProvider.getExperimentConfig();
            if (experimentConfig != null) {
                logList(strings[7], experimentConfig.getExperiments());
            }

            viewHost.getFlushTarget().flush();
        }

    }

    public static void logData(String dataLabel, Object data) {
        logDetailed(dataLabel, data, null, null);
    }

    public static void logDetailed(String dataLabel, Object data, Object additional, Object[] dimensions) {
        if (!Settings.enabled || !active) {
            return;
        }
        // Null data is replaced by a fixed placeholder, and data whose text contains either marker
        // string is dropped without writing anything.
        String dataStr = data == null ? strings[24] : data.toString();
        if (dataStr.contains(strings[26]) || dataStr.contains(strings[25])) {
            return;
        }
        try {
            JSONObject jsonLog = new JSONObject().put(dataLabel, dataStr);
            if (additional != null) {
                jsonLog.put("", additional.toString());
            }
            try {
                if (dimensions != null) {

                    // Each non-null dimension is keyed by its array index, so gaps keep their
                    // positions: {a, null, c} yields keys 0 and 2.
                    for (int i = 0; i < dimensions.length; i++) {
                        if (dimensions[i] != null) {
                            jsonLog.put("" + i, dimensions[i].toString());
                        }
                    }
                }
            } catch (JSONException e) {
                throw e;
            }

            writeEntry("", jsonLog);

        } catch (JSONException e) {
            // If building the object fails, an empty object is written instead so the call still
            // leaves a record.
            writeEntry("", new JSONObject());
        }
    }

    public static void logWithStack(String dataLabel, Object data) {
        logDetailedWithStack(dataLabel, data, null, null);
    }

    public static void logDetailedWithStack(String dataLabel, Object data, Object additional, Object[] dimensions) {
        if (!Settings.enabled || !active) {
            return;
        }
        String dataStr = data == null ? strings[22] : data.toString();
        if (dataStr.contains(strings[21]) || dataStr.contains(strings[23])) {
            return;
        }
        try {
            JSONObject jsonLog = new JSONObject()
                    .put(dataLabel, dataStr)
                    .put(strings[20], Arrays.toString(Thread.currentThread().getStackTrace()));
            if (additional != null) {
                jsonLog.put("", additional.toString());
            }
            try {
                if (dimensions != null) {

                    for (int i = 0; i < dimensions.length; i++) {
                        if (dimensions[i] != null) {
                            jsonLog.put("" + i, dimensions[i].toString());
                        }
                    }
                }
            } catch (JSONException e) {
                throw e;
            }

            writeEntry("", jsonLog);

        } catch (JSONException e) {
            writeEntry("", new JSONObject());
        }
    }

    public static void logMessage(String message) {
        if (!Settings.enabled || !active) {
            return;
        }

        try {
            JSONObject jsonLog = new JSONObject()
                    .put(strings[0], message)
                    .put(strings[1], Arrays.toString(Thread.currentThread().getStackTrace()));
            writeEntry("", jsonLog);
        } catch (JSONException e) {
            writeEntry("", new JSONObject());
        }
    }

    public static void logList(String dataLabel, List<Experiment> experiments) {
        if (!Settings.enabled || !active) {
            return;
        }

        try {


            JSONArray jsonLog = new JSONArray();
            // If any experiment's toJson throws, the whole list is lost and an empty object is
            // written in its place.
            for (Experiment experiment : experiments) {
                jsonLog.put(experiment.toJson());
            }
            writeEntry("", new JSONObject()
                    .put(strings[2], dataLabel)
                    .put(strings[3], Arrays.toString(Thread.currentThread().getStackTrace()))
                    .put(strings[4], jsonLog));

        } catch (JSONException e) {
            writeEntry("", new JSONObject());
        }
    }

    /**
     * Synchronized on the class, the same monitor FlushTask locks, so a timer flush never
     * interleaves with a partly written entry.
     */
    public static synchronized void writeEntry(final String type, JSONObject entry) {
        if (Settings.enabled && active && context != null) {
            String prefix = "" + type + sessionId + "" + lineIndex + "";
            if (writer == null) {
                // On first use this opens the file in append mode, reads the session id and logs a
                // message containing it; that nested logMessage call reenters this method, which
                // Java monitors allow, and with the writer now set writes its own entry before the
                // current one.
                try {
                    ApptimizeLogger.infoRemote(TAG, strings[17] + context.getFilesDir().getAbsolutePath());
                    File file = new File(context.getFilesDir().getAbsolutePath(), strings[11]);
                    writer = new OutputStreamWriter(new FileOutputStream(file, true), strings[12]);
                    System.out.println(strings[18] + writer + strings[15] + file);
                    sessionId = sessionProvider.getSession().getId();
                    logMessage(strings[16] + sessionId);
                } catch (Exception e) {
                    // If opening fails, the error is logged and writer stays null, so this entry
                    // is skipped and the next call tries to open the file again.
                    ApptimizeLogger.infoRemoteWithThrowable(TAG, strings[14], e);
                }
            }
            if (writer != null) {
                try {

                    // The entry is pretty-printed with an indent of four and split on a separator,
                    // and each piece becomes one file line with its own counter. With session id 7
                    // and lineIndex 12, a three-piece entry gets counters 12, 13 and 14 after the
                    // type and 7, leaving lineIndex at 15.
                    String[] lines = entry.toString(4).split(strings[8]);
                    for (int i = 0; i < lines.length; i++) {
                        String output = "" + type + sessionId + "" + lineIndex + strings[9] + lines[i];
                        lineIndex++;
                        if (writer != null) {
                            try {
                                // Write errors are ignored per line, so a failing piece is lost
                                // while lineIndex has still advanced.
                                writer.write(output + "\n");
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    try {
                        // Flushing after each entry pushes it out without waiting for FlushTask.
                        writer.flush();
                    } catch (Exception ignored) {
                    }
                } catch (JSONException e) {
                    // The failure is reported with the type and the entry, and none of its lines
                    // are written.
                    ApptimizeLogger.infoRemoteWithThrowable(TAG, strings[10]+type+strings[13]+entry, e);
                }
            }
            try {
                if (type.startsWith("")) {
                    hasUploaded = true;
                }
            } catch (Exception e) {
                throw e;
            }
            try {
                if (!type.startsWith("")) {
                    resetLastFlush();
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

    // Once a second: flushes the log file when something was written since the last flush.
    static class FlushTask extends TimerTask {
        @Override
        public void run() {
            synchronized (RemoteLogger.class) {
                if (Settings.enabled && active && lastFlushTime == 0) {
                    lastFlushTime = System.currentTimeMillis();
                    if (writer != null) {
                        try {
                            writer.flush();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
    }

    // Strings are kept XOR-encoded and decoded once when the class loads
    private static final String[] strings =
    {decode(""),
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
        decode(""),
        decode(""),
        decode(""),
        decode("")

    };

    /**
     * Each character is XORed with a key picked from a cycle of five by its index modulo 5; index
     * 7, for instance, has remainder 2 and uses 50. The result is interned, so equal decoded
     * strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
