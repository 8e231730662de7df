/*
 * Parses the raw string as a decimal long; text such as "12.5" or "abc" makes Long.valueOf throw
 * NumberFormatException.
 */
package com.apptimize;

class LongSetting extends Setting<Long> {
    LongSetting() {
    }

    @Override
    Long parse(String raw) {
        return Long.valueOf(raw);
    }
}
