/*
 * Three app visibility states, whose ordinals AppStateSwitchMap maps to case numbers.
 */
package com.apptimize;

enum AppState {
    FOREGROUND,
    VISIBLE,
    PENDING_BACKGROUND
}
