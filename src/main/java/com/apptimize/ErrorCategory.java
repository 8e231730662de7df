/*
 * Pairs each error kind with a fixed event name given at declaration, which getName returns
 * unchanged. A new kind must supply its name.
 */
package com.apptimize;

// The kinds of SDK error events; EventRecorder reports each kind once, under its event name.
enum ErrorCategory {
    CHECKSUM_MISMATCH(""),
    DUPLICATE_KEY(""),
    // Debuggable build signed with an unexpected certificate.
    E(""),
    JSON(""),
    LOCK_FAILURE(""),
    LOG_EVENT(""),
    MISSING_KEY(""),
    NOT_MAIN_PROCESS(""),
    PRIMARY_RECORD_FOUND(""),
    SDK_STATE_CACHE_SET(""),
    SETTINGS_SAVE(""),
    SET_ATTRIBUTE("");

    private final String name;

    ErrorCategory(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
