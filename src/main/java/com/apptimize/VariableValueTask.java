/*
 * Builds the variable's config key from its type, nested type and name, looks that key up in the
 * current state, and stores the variant's value only if it fits the default.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the current value of a dynamic variable on the SDK thread; the reference keeps the
 * default value when the variable has no value of the right type.
 */
class VariableValueTask extends Tally {
    final VariableValueProvider outer;
    final AtomicReference<Object> ref;

    VariableValueTask(VariableValueProvider outer, AtomicReference<Object> ref) {
        this.outer = outer;
        this.ref = ref;
    }

    @Override
    public void run() {
        ExperimentConfig2 state = Apptimize.core.state;
        if (state == null) {
            // With no state yet the reference is left alone, so it keeps whatever the caller put
            // there.
            return;
        }
        ApptimizeVar<?> variable = outer.apptimizeVar;
        String key = SettingValue.format(ApptimizeVarHelper.getType(variable),
                ApptimizeVarHelper.getNestedType(variable), ApptimizeVarHelper.getName(variable));
        Variant variant = state.getVariant(key);
        Object value = variant == null ? null : variant.getValue();
        // A null default accepts any non-null value; otherwise the value must be an instance of
        // the default's runtime class, e.g. an Integer value passes for an Integer default while a
        // String value is dropped.
        if (value != null && (outer.defaultValue == null || outer.defaultValue.getClass().isInstance(value))) {
            ref.set(value);
        }
    }
}
