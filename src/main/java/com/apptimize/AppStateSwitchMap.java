/*
 * Maps each AppState ordinal to a fixed case number (VISIBLE 1, PENDING_BACKGROUND 2, FOREGROUND
 * 3), and any slot left unset stays 0.
 */
package com.apptimize;

class AppStateSwitchMap
{
    static final int[] ordinalIndex = new int[AppState.values().length];
    
    static {
        // Each entry has its own try block, so a constant missing at run time skips only its own
        // entry.
        try {
            AppStateSwitchMap.ordinalIndex[AppState.VISIBLE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            AppStateSwitchMap.ordinalIndex[AppState.PENDING_BACKGROUND.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            AppStateSwitchMap.ordinalIndex[AppState.FOREGROUND.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
