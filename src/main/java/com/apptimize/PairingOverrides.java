/*
 * Reads two pairing overrides from an optional Properties object; a null Properties means no
 * override of either kind.
 */
package com.apptimize;

import java.util.Properties;

// Device-pairing overrides read from the app's properties.
class PairingOverrides {
    private static final String PAIRING_ENABLED_KEY = "";
    private static final String PAIRING_COMPLETE_KEY = "";

    private PairingOverrides() {
    }

    // The overriding value of the device-pairing option, or null if the properties do not set it.
    static Boolean readDevicePairingEnabled(Properties properties) {
        String value = properties == null ? null : properties.getProperty(PAIRING_ENABLED_KEY);
        // Boolean.valueOf yields true only for "true" in any case, so any other set value
        // overrides to false.
        return value == null ? null : Boolean.valueOf(value);
    }

    // True if the properties declare the device as already paired.
    static boolean hasPairingOverride(Properties properties) {
        // parseBoolean of a missing property is false, so an unset key means not paired.
        return properties != null && Boolean.parseBoolean(properties.getProperty(PAIRING_COMPLETE_KEY));
    }
}
