/*
 * Mutable holder of the start options; Core keeps it, and it is read when the variable providers
 * and the pairing manager are built.
 */
package com.apptimize;

/**
 * Options the app passes when it starts the SDK.
 */
public class ApptimizeOptions {
    private String deviceName;
    /**
     * Pairing defaults to on, while the other options start as false or null.
     */
    private boolean devicePairingEnabled = true;
    private boolean developerModeDisabled;

    public ApptimizeOptions() {
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isDevicePairingEnabled() {
        return devicePairingEnabled;
    }

    public void setDevicePairingEnabled(boolean devicePairingEnabled) {
        this.devicePairingEnabled = devicePairingEnabled;
    }

    public boolean isDeveloperModeDisabled() {
        return developerModeDisabled;
    }

    public void setDeveloperModeDisabled(boolean developerModeDisabled) {
        this.developerModeDisabled = developerModeDisabled;
    }

    /**
     * The log levels, from the most to the least detailed.
     */
    public enum LogLevel {
        VERBOSE(""),
        DEBUG(""),
        INFO(""),
        WARNING(""),
        ERROR("");

        /**
         * Each level carries one tag string, which getTag returns.
         */
        private final String tag;

        LogLevel(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
