/*
 * One process-wide static int, zero until some code assigns it.
 */
package com.apptimize;

class FlowConfig {
    static int flowMode;
}
