/*
 * Typed dynamic variable. Each factory picks a setting type from SettingValue.TYPES, the
 * constructor registers the new instance with VariableRegistry, and value() asks a provider built
 * from the core's options for the current value, falling back to the default.
 */
package com.apptimize;

/**
 * A dynamic variable declared by the app: its name, type and default value.
 *
 * @param <T> the type of the variable's value
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
        // Every instance is registered as soon as it is constructed.
        VariableRegistry.register(this);
    }

    // the types are the setting types of the config (SettingValue.TYPES)
    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        // Index 0 is used for the boolean type, and the other factories use indexes 1 to 3 in the
        // order string, integer, double.
        return new ApptimizeVar<Boolean>(name, SettingValue.TYPES[0], null, defaultValue);
    }

    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return new ApptimizeVar<String>(name, SettingValue.TYPES[1], null, defaultValue);
    }

    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return new ApptimizeVar<Integer>(name, SettingValue.TYPES[2], null, defaultValue);
    }

    public static ApptimizeVar<Double> createDouble(String name, Double defaultValue) {
        return new ApptimizeVar<Double>(name, SettingValue.TYPES[3], null, defaultValue);
    }

    /** The value the current experiment state gives this variable, or its default. */
    @SuppressWarnings("unchecked")
    public T value() {
        // The unchecked cast assumes the provider returns a T; a mismatch shows up as a
        // ClassCastException where the caller uses the value. It also needs setup to have run,
        // because core is read directly.
        return (T) new VariableValueProvider(defaultValue, this, Apptimize.core.options).get();
    }
}
