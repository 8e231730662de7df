package com.apptimize;

import android.view.Gravity;

/**
 * The vertical part of a TextView's gravity.
 */
class SecondGravityAccessor extends FirstGravityAccessor {

    SecondGravityAccessor(Object syntheticNull) {
        super(Gravity.VERTICAL_GRAVITY_MASK);
    }
}
