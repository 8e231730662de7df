/*
 * Post-processes a return value. A StackTraceElement array is copied, pruned of certain native
 * frames judged against the frame before them, and returned as a new array. Null and other types
 * come back unchanged, other types after a warning naming their class.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class StackTraceFilter implements MethodHandler {
    private static final String[] names = {
            decode(""), decode(""), decode("")
    };

    StackTraceFilter() {
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object filter(Method method, Object self, Object value) {
        int level = TraceFlags.level;
        List<StackTraceElement> filtered;
        if (value == null) {
            return value;
        }
        if ((value instanceof StackTraceElement[])) {
            StackTraceElement[] stackTrace = (StackTraceElement[]) value;
            // Working on an ArrayList copy lets the iterator remove frames without touching the
            // caller's array.
            filtered = new ArrayList(Arrays.asList(stackTrace));
            StackTraceElement previous = null;
            Iterator<StackTraceElement> iterator = filtered.iterator();
            while (iterator.hasNext()) {
                StackTraceElement current = iterator.next();
                if (previous != null) {
                    // Removes a native frame that directly follows a non-native frame of the same
                    // class and method. For example, in [A.run, A.run (native), B.go] the native
                    // A.run is dropped.
                    if (!(previous.isNativeMethod() || !current.isNativeMethod() || !previous.getClassName().equals(current.getClassName()) || !previous.getMethodName().equals(current.getMethodName()))) {
                        iterator.remove();
                        // At level 0 a removed frame never becomes previous, so the next frame is
                        // compared with the last kept one.
                        if (level == 0)
                            continue;
                    }
                    // Also drops a native frame whose predecessor's class starts with the first
                    // prefix, unless the frame's own class starts with the second prefix.
                    if (previous.getClassName().startsWith(StackTraceFilter.names[0]) && current.isNativeMethod() && !current.getClassName().startsWith(StackTraceFilter.names[1])) {
                        iterator.remove();
                        if (level == 0)
                            continue;
                    }
                }
                previous = current;
                if (level != 0)
                    break;
            }
            return filtered.toArray(new StackTraceElement[filtered.size()]);
        }
        ApptimizeLogger.warning(StackTraceHooks.TAG, StackTraceFilter.names[2] + value.getClass().getName());
        return value;
    }
}
