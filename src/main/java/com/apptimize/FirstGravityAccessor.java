package com.apptimize;

import android.view.Gravity;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * The horizontal part of a TextView's gravity.
 */
class FirstGravityAccessor extends TextViewGravity {
    private static final int MASK = Gravity.HORIZONTAL_GRAVITY_MASK;

    FirstGravityAccessor(Object syntheticNull) {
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
        setGravityBits(target, value, MASK);
    }

    @Override
    public Integer get(TextView target) {
        return target.getGravity() & MASK;
    }
}
