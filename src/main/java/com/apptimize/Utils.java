package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

/**
 * General utility methods.
 */
public class Utils {

    private static final String TAG;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
        TAG = Utils.class.getSimpleName();
    }

    // Reverses the XOR obfuscation of the string table
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String getClassName() {
        return STRINGS[8];
    }

    /**
     * Counts the number of non-null arguments.
     * 
     * @param objects
     *            to test
     * @return count
     */
    public static int countNonNull(Object... objects) {
        int count = 0;
        for (Object object : objects) {
            count += object != null ? 1 : 0;
        }
        return count;
    }

    /**
     * Filter a map to just those keys of a certain type.
     * 
     * @param map
     *            to filter
     * @param type
     *            to filter on
     * @return filtered map
     */
    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> type) {
        Map<U, V> result = new HashMap<U, V>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (type.isInstance(entry.getKey())) {
                result.put(type.cast(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Converts a stack trace for {@link Exception} to {@link String}.
     *
     * @param e
     *            exception to be processed
     * @return {@link String} with actual application stack trace data
     */
    public static String stackTraceToString(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println(e.getClass().getName() + STRINGS[0] + e.getMessage());
        e.printStackTrace(printWriter);

        return writer.toString();
    }

    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }
        fileOrDirectory.delete();
    }

    /** Calls equals(), but null is also an allowed value */
    public static boolean safeEquals(Object obj1, Object obj2) {
        if (obj1 == null) {
            return obj2 == null;
        } else {
            return obj1.equals(obj2);
        }
    }

    /**
     * Like safeEquals, but treats numbers loosely
     */
    public static boolean looseEquals(Object obj1, Object obj2) {
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return MapUtils.numbersEqual((Number) obj1, (Number) obj2);
        }
        return safeEquals(obj1, obj2);
    }

    /**
     * Scanner based utility method to get first token from the file.
     *
     * @return read token; empty string in case the file has no token; {@code null} in
     *         case the file does not exist or cannot be read
     */
    public static String readFirstToken(File file) {
        String token;
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
        try {
            token = readTokenInternal(file);
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
        ApptimizeLogger.verbose(TAG, STRINGS[5] + file.getAbsolutePath() + STRINGS[7] + token + "");
        return token;
    }

    private static String readTokenInternal(File file) {
        String token = null;
        if (file.exists()) {
            ApptimizeLogger.verbose(TAG, STRINGS[3] + file.getAbsolutePath());

            // Retrieve first token from the file
            Scanner scanner = null;
            try {
                scanner = new Scanner(file, STRINGS[2]).useDelimiter(STRINGS[4]);
                token = scanner.hasNext() ? scanner.next().trim() : "";
            }
            catch (Exception e) {
                ApptimizeLogger.errorWithThrowable(TAG, STRINGS[1] + file.getAbsolutePath(), e);
            }
            finally {
                // Clean the scanner
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        else {
            ApptimizeLogger.verbose(TAG, STRINGS[6] + file.getAbsolutePath());
        }
        return token;
    }

    public static Class<?> classForName(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            clazz = null;
        }
        return clazz;
    }

    public static long absoluteDifference(long ts1, long ts2) {
        if (ts1 < ts2) {
            return ts2 - ts1;
        }

        return ts1 - ts2;
    }

    /**
     * Sets the provided value on the ref, and returns it.
     */
    public static <T> T setAndReturn(AtomicReference<T> ref, T value) {
        ref.set(value);
        return value;
    }
}
