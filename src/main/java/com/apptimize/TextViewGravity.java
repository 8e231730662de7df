/*
 * Base for accessors that read and write a TextView's gravity as an Integer. FIRST and SECOND are
 * the shared instances, and setGravityBits replaces only the bits that a mask selects.
 */
package com.apptimize;

import android.widget.TextView;

public abstract class TextViewGravity implements ReflectiveAccessor<Integer, TextView> {
    public static final TextViewGravity FIRST = new FirstGravityAccessor(null);
    public static final TextViewGravity SECOND = new SecondGravityAccessor(null);

    static void setGravityBits(TextView view, int value, int gravityMask) {
        final int originalGravity = view.getGravity();
        // Example: gravity 0x33, mask 0x07 and value 0x0D give (0x33 & ~0x07) | (0x0D & 0x07) =
        // 0x30 | 0x05 = 0x35. Bits of value outside the mask are dropped.
        final int newGravity = (originalGravity & ~gravityMask) | (value & gravityMask);
        view.setGravity(newGravity);
    }

}
