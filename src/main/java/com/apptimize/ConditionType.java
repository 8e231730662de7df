/*
 * Six condition kinds, INVALID among them; their ordinals follow this declaration order.
 */
package com.apptimize;

enum ConditionType {
    VALUE,
    LIST,
    SET,
    COMPOUND,
    PROPERTY,
    INVALID
}
