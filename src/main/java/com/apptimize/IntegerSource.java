/*
 * A setting source whose id and weight go to SettingSource, plus an Integer value fixed at
 * construction.
 */
package com.apptimize;

public class IntegerSource extends SettingSource {
    private final Integer value;

    public IntegerSource(long settingId, double weight, Integer value) {
        super(settingId, weight);
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
