/*
 * Gives each listed UploadResult ordinal a fixed case number from 1 to 4 for switch use. Unlisted
 * ordinals stay 0, which hits a switch's default branch.
 */
package com.apptimize;

class UploadResultSwitchMap
{
    static final int[] ordinalIndex = new int[UploadResult.values().length];
    
    static {
        // Each slot is set in its own guard, so a constant missing at runtime leaves only its own
        // slot at 0.
        try {
            UploadResultSwitchMap.ordinalIndex[UploadResult.COMPLETE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            UploadResultSwitchMap.ordinalIndex[UploadResult.FAILURE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            UploadResultSwitchMap.ordinalIndex[UploadResult.SUCCESS.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
        try {
            UploadResultSwitchMap.ordinalIndex[UploadResult.ERROR.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
