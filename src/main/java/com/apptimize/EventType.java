/*
 * The event types EventStore tracks; GLOBAL is the only one.
 */
package com.apptimize;

// The kinds of events EventTracker keeps attributes for; GLOBAL holds the user attributes.
enum EventType {
    GLOBAL
}
