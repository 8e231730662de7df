/*
 * A single-method callback: filter gets the method, its receiver and the returned value, and what
 * it returns is used in place of that value.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Handler of a hooked method: receives the value the method returned and returns the value to use.
 */
interface MethodHandler {
    Object filter(Method method, Object self, Object value);
}
