/*
 * Two constants with no behaviour of their own; the code that receives one acts on it.
 */
package com.apptimize;

// Which attributes of the EventStore to read: the global (user) ones or those of the events.
enum AttributeSource {
    GLOBAL,
    EVENTS
}
