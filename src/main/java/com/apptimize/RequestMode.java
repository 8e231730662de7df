package com.apptimize;

/**
 * What a request queued on the RequestDispatcher asks for.
 */
public enum RequestMode {
    /** New request metadata (user, session, ids): recorded, then refreshed. */
    UPDATE,
    /** Hold further updates until UNLOCK. */
    LOCK,
    /** Release the hold and refresh from the recorded metadata. */
    UNLOCK,
    /** Evaluate the given config. */
    REFRESH,
    /** Re-evaluate the stored config. */
    RELOAD,
    /** Nothing to evaluate. */
    NONE
}
