package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class ReflectiveCallbackBridge implements CallbackBridge {
    private static final String[] strings = new String[]{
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
    private static final String LOG_TAG = ReflectiveCallbackBridge.class.getSimpleName();
    private Method mapMethod;
    private Method arrayMethod;
    private boolean available;

    public ReflectiveCallbackBridge() {
        {
            boolean debugHasBeenEnabled = ReflectiveTracker.debugEnabled;
            try {
                Class<?> clientCallbackBridge =
                        Class.forName(strings[4]);
                mapMethod = clientCallbackBridge.getDeclaredMethod(strings[6],
                        String.class, Map.class);
                arrayMethod = clientCallbackBridge.getDeclaredMethod(strings[7],
                        String.class, String[].class);
                ApptimizeLogger.infoForced(LOG_TAG, strings[8]);
            } catch (NoSuchMethodException e) {
                ApptimizeLogger.errorForced(LOG_TAG, strings[3]);
            } catch (ClassNotFoundException e) {
                ApptimizeLogger.infoForced(LOG_TAG, strings[5]);
            } finally {
                available = (mapMethod != null && arrayMethod != null);
            }
            if (Tally.count != 0) {
                ReflectiveTracker.debugEnabled = !debugHasBeenEnabled;
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return available;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    /**
     * Reports an event to the reflected callback method,
     * along with the parameters of the event as key value string pairs.
     *
     * @param eventName       The name of the event that occurred.
     * @param string_map Name/value map of strings of parameters of the event.
     */
    @Override
    public void track(String eventName, Map<String, String> string_map) {
        if (!available) {
            return;
        }

        try {
            mapMethod.invoke(null, eventName, string_map);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(LOG_TAG, strings[9]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(LOG_TAG, strings[10]);
        }
    }

    /**
     * Reports an event to the reflected callback method,
     * along with the parameters of the event as an array of strings.
     *
     * @param eventName       The name of the event that occurred.
     * @param parametersArray Array of strings holding the parameters of the event.
     */
    @Override
    public void record(String eventName, String[] parametersArray) {
        if (!available) {
            return;
        }

        try {
            arrayMethod.invoke(null, eventName, parametersArray);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(LOG_TAG, strings[1]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(LOG_TAG, strings[0]);
        }
    }

    // Reverses the XOR applied to the string constants
    private static String decode(String encodedString) {
        char[] characters = encodedString.toCharArray();
        int index = 0;
        // strings of at most one character get their first character transformed up front
        if (characters.length == 1) {
            characters[index] ^= key(index);
            index++;
        }
        while (index < characters.length) {
            characters[index] ^= key(index);
            index++;
        }
        return new String(characters).intern();
    }

    private static int key(int index) {
        switch (index % 5) {
            case 0:
                return 71;
            case 1:
                return 36;
            case 2:
                return 96;
            case 3:
                return 33;
            default:
                return 28;
        }
    }
}
