/*
 * Setting source that carries a nullable Double, alongside the id and weight it passes to
 * SettingSource.
 */
package com.apptimize;

public class NumericValue extends SettingSource {
    private final Double value;

    public NumericValue(long settingId, double weight, Double value) {
        super(settingId, weight);
        this.value = value;
    }

    public Double getValue() {
        return value;
    }
}
