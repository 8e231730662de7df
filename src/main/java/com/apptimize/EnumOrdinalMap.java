/*
 * Maps each RequestMode ordinal to a fixed case number from 1 to 6, so code that switches on these
 * numbers stays correct if the enum constants are reordered.
 */
package com.apptimize;

class EnumOrdinalMap
{
    /**
     * Sized to the enum at class load; any constant not assigned below keeps 0.
     */
    static final int[] ordinalMap = new int[RequestMode.values().length];

    static {
        // Each entry is guarded on its own, so if a constant is missing at run time,
        // NoSuchFieldError skips only that entry.
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.UPDATE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.LOCK.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.UNLOCK.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.REFRESH.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.RELOAD.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            EnumOrdinalMap.ordinalMap[RequestMode.NONE.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
