/*
 * Reads and writes a TextView's gravity restricted to one bit mask. get returns only the masked
 * bits, and set hands the value and the mask to setGravityBits.
 */
package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * The horizontal part of a TextView's gravity.
 */
class FirstGravityAccessor extends TextViewGravity {
    private final int mask;

    /**
     * The argument is ignored; this form always selects the horizontal gravity mask.
     */
    FirstGravityAccessor(Object syntheticNull) {
        this(Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    // An accessor of the gravity bits under the given mask.
    FirstGravityAccessor(int mask) {
        this.mask = mask;
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return TextView.class.getMethod("", int.class);
    }

    @Override
    public Class<TextView> getValueType() {
        return TextView.class;
    }

    @Override
    public void set(TextView target, Integer value) {
        setGravityBits(target, value, mask);
    }

    @Override
    public Integer get(TextView target) {
        // Example: gravity CENTER (0x11) under the horizontal mask (0x07) yields 0x01, which is
        // CENTER_HORIZONTAL.
        return target.getGravity() & mask;
    }
}
