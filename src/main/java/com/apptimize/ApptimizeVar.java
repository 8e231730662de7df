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
        VariableRegistry.register(this);
    }
}
