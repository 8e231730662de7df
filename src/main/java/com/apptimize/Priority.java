/*
 * The two priorities an event can be queued with through QueueControl.enqueueEvent.
 */
package com.apptimize;

enum Priority {
    NORMAL,
    IMMEDIATE
}
