/*
 * Forwards track and record calls to a class found at runtime by name, calling its methods through
 * reflection. The constructor resolves the class and two methods, and sets enabled only if both
 * were found. The first successful call finds a live instance through a static map field, asks it
 * for a payload object, and caches the instance, the payload and the payload's record method.
 * Later calls reuse that cache. Lookup failures make the call a silent no-op and are logged only
 * the first time.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReflectiveTracker implements CallbackBridge {

    /**
     * Static and shared by all trackers. When set, the constructor bumps Tally.count and the
     * instance lookup stops after the first map value.
     */
    public static boolean debugEnabled = false;

    private static final String logTag = ReflectiveTracker.class.getSimpleName();

    private final static String lookupStrings[] = decode(new String[] {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
    });

    private Class<?> targetClass;
    private Method trackMethod;
    private Method payloadMethod;
    private Object instance;
    private Object payload;

    private Method recordMethod;
    /**
     * Limits the lookup warning in ensureInstance to a single log line per tracker.
     */
    private boolean warnedOnce;

    private boolean enabled;

    // Each stored string is scrambled with a repeating five-value XOR sequence.
    private static String[] decode(final String[] encoded) {
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ xorKey(pos));
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    private static int xorKey(final int pos) {
        switch (pos % 5) {
            case 0:
                return 49;
            case 1:
                return 93;
            case 2:
                return 120;
            case 3:
                return 8;
            default:
                return 61;
        }
    }

    public ReflectiveTracker() {
        try {
            targetClass = Class.forName(lookupStrings[8]);
            trackMethod = targetClass.getDeclaredMethod(lookupStrings[10], String.class, Map.class);
            payloadMethod = targetClass.getDeclaredMethod(lookupStrings[9]);


            ApptimizeLogger.infoForced(logTag, lookupStrings[11]);
        } catch (final ClassNotFoundException e) {
            ApptimizeLogger.infoForced(logTag, lookupStrings[7]);
        } catch (final NoSuchMethodException e) {
            ApptimizeLogger.errorForced(logTag, lookupStrings[12]);
        } finally {
            // Runs whether or not a lookup threw, so a missing class or method leaves the tracker
            // disabled instead of failing construction.
            enabled = (trackMethod != null && payloadMethod != null);
        }
        warnedOnce = false;
        if (debugEnabled) ++Tally.count;
    }

    /**
     * Reads a static map-of-maps field and returns the first inner value in iteration order, or
     * null if every inner map is empty. It throws if the field is absent or unreadable.
     */
    private Object findInstance() throws NoSuchFieldException, IllegalAccessException {
        final List<Object> instances = new ArrayList<>();
        final Field instancesField;
        instancesField = targetClass.getDeclaredField(lookupStrings[4]);
        if (!instancesField.isAccessible()) instancesField.setAccessible(true);

        final Map<String, Map<String, Object>> v1Map = (Map<String, Map<String, Object>>) instancesField.get(null);
        for (final Map<String, Object> m : v1Map.values()) {
            for (final Object v : m.values()) {
                instances.add(v);
                if (debugEnabled) break;
            }
            if (debugEnabled) break;
        }
        return instances.isEmpty() ? null : instances.get(0);
    }

    private boolean ensureInstance() {
        if (instance != null) return true;
        String errorString = null;
        try {
            final Object found = findInstance();
            if (found != null) {
                // The payload and its record method are fetched before instance is set. Because
                // instance is set only for a non-null payload, a null payload makes the next call
                // retry the whole lookup.
                payload = payloadMethod.invoke(found);
                cacheRecordMethod(payload);
                if (payload != null) instance = found;
            }
            // A missing instance becomes an error message here, which both triggers the one-time
            // warning and makes the method return false.
            if (instance == null || debugEnabled) errorString = lookupStrings[2];
        } catch (Exception e) {
            // A null exception message leaves errorString empty, so the method falls through to
            // the instance check.
            errorString = e.getLocalizedMessage();
        }
        if (!TextUtils.isEmpty(errorString) && !warnedOnce) {
            // display a warning the first time we can't find it
            ApptimizeLogger.errorForced(logTag, String.format(lookupStrings[3], errorString));
            warnedOnce = true;
        }
        if (!TextUtils.isEmpty(errorString)) {
            return false;
        }
        if (instance == null) {
            return false;
        }
        return true;
    }

    private void cacheRecordMethod(final Object payload) throws NoSuchMethodException {
        if (payload == null) return;
        recordMethod = payload.getClass().getDeclaredMethod(lookupStrings[6], String.class, Object.class);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getName() {
        return lookupStrings[5];
    }

    @Override
    public void track(final String name, final Map<String, String> properties) {
        if (!enabled) return;
        if (!ensureInstance()) return;
        try {
            // Exceptions thrown inside the target method arrive wrapped as
            // InvocationTargetException.
            trackMethod.invoke(instance, name, properties);
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(logTag, lookupStrings[13]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(logTag, lookupStrings[14]);
        }
    }

    @Override
    public void record(final String name, final String[] values) {
        if (!enabled) return;
        if (!ensureInstance()) return;
        try {
            // The values array is flattened to one string, such as [a, b], to match the String,
            // Object signature looked up in cacheRecordMethod.
            recordMethod.invoke(payload, name, Arrays.toString(values));
        } catch (IllegalAccessException e) {
            ApptimizeLogger.errorForced(logTag, lookupStrings[1]);
        } catch (InvocationTargetException e) {
            ApptimizeLogger.errorForced(logTag, lookupStrings[0]);
        }
    }
}
