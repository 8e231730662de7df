/*
 * One process-wide static boolean, false until some code assigns it.
 */
package com.apptimize;

class FlowState {
    static boolean flowFlag;
}
