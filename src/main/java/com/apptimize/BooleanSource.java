/*
 * A SettingSource with an id and a weight that also carries a Boolean value, which may be null.
 */
package com.apptimize;

public class BooleanSource extends SettingSource {
    private final Boolean value;

    public BooleanSource(long settingId, double weight, Boolean value) {
        super(settingId, weight);
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }
}
