/*
 * The lifecycle states a Controller moves through: pending, active and paused.
 */
package com.apptimize;

enum ControllerState {
    PENDING,
    ACTIVE,
    PAUSED
}
