/*
 * Static helpers: numbersEqual compares two numbers, and equivalent and mapsEqual compare
 * attribute maps, key set first, then value by value.
 */
package com.apptimize;

import java.util.Map;

// Equality of attribute maps in which numbers compare by value, not by boxed type.
class MapUtils {
    private MapUtils() {
    }

    static boolean numbersEqual(Number a, Number b) {
        // Two integral boxes compare as longs, exactly; e.g. Integer 3 and Long 3 are equal.
        if (isIntegral(a) && isIntegral(b)) {
            return a.longValue() == b.longValue();
        }
        // Otherwise both become doubles, and Double.compare counts NaN equal to NaN but 0.0
        // unequal to -0.0; e.g. Integer 3 and Double 3.0 are equal.
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    static boolean equivalent(Map<String, Object> a, Map<String, Object> b) {
        if (a == null || b == null) {
            return a == b;
        }
        // Differing key sets end the check before any value is compared.
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (Map.Entry<String, Object> entry : a.entrySet()) {
            if (!Utils.looseEquals(entry.getValue(), b.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Raw maps are accepted and passed on to equivalent as an unchecked conversion.
     */
    @SuppressWarnings("unchecked")
    static boolean mapsEqual(Map a, Map b) {
        return equivalent(a, b);
    }
}
