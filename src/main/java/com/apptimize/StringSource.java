/*
 * Pairs a text value with the setting id and weight kept by SettingSource.
 */
package com.apptimize;

public class StringSource extends SettingSource {
    private final String value;

    public StringSource(long settingId, double weight, String value) {
        super(settingId, weight);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
