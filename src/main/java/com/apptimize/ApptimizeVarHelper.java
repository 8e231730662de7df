package com.apptimize;

/**
 * A helper class for getting private values from {@link ApptimizeVar}.
 */
public class ApptimizeVarHelper {

    /**
     * Gets the default value from the {@link ApptimizeVar}.
     */

    public static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    /**
     * Gets the name from the {@link ApptimizeVar}.
     */
    public static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    /**
     * Gets the type from the {@link ApptimizeVar}.
     */
    public static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    /**
     * Gets the nested type from the {@link ApptimizeVar}.
     */
    public static String getNestedType(ApptimizeVar<?> var) {
        return var.nestedType;
    }

    public static String describe(ApptimizeVar<?> var) {
        return SettingValue.format(var.type, var.nestedType, var.name);
    }

}
