/*
 * Id and weight are fixed in the constructor and only read through getters, so an instance never
 * changes; loopFlag is separate static state shared by all instances.
 */
package com.apptimize;

/**
 * A typed value for one setting, with the weight it was chosen with.
 */
public abstract class SettingSource {
    static int loopFlag;

    private final long settingId;
    private final double weight;

    public SettingSource(long settingId, double weight) {
        this.settingId = settingId;
        this.weight = weight;
    }

    public long getId() {
        return settingId;
    }

    public double getWeight() {
        return weight;
    }
}
