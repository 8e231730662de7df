/*
 * Keys always go out before variables; while owner is not ready both are skipped, and nothing here
 * keeps them for later.
 */
package com.apptimize;

/**
 * Pushes the keys and variables to the preview session whenever the config state changes.
 */
class SettingsListener {
    final SessionOwner owner;

    SettingsListener(SessionOwner owner) {
        this.owner = owner;
    }

    void onChanged() {
        if (owner.isReady()) {
            owner.sendKeys();
            owner.sendVariables();
        }
    }
}
