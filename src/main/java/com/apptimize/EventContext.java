/*
 * Labels the context an event belongs to. Several constants are tied to specific event classes;
 * for example, DurationEvent's default builder uses DURATION.
 */
package com.apptimize;

enum EventContext {
    SESSION,
    ATTRIBUTES,
    LABEL,
    TIME_RANGE,
    // a span of time without events (DurationEvent)
    DURATION,
    // an event of an experiment's handler (HandlerEvent)
    HANDLER,
    // a list of view paths (ItemsEvent)
    ITEMS,
    // the upload queue passed its limit (LimitEvent)
    LIMIT,
    // the user id was set or changed (NamedEvent)
    USER_ID
}
