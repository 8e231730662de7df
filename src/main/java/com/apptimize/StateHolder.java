/*
 * Every method locks the instance, so audience and recorded change together. Example:
 * setLocked(true), record(A, false), record(B, true), setLocked(false) leaves audience B, since
 * only the latest recorded audience is kept.
 */
package com.apptimize;

/**
 * Holds the last accepted Audience. While locked, incoming audiences are only recorded,
 * and the last recorded one is taken over when the lock is released.
 */
public class StateHolder {
    private Audience audience;
    private Audience recorded;
    private boolean locked;

    public synchronized Audience getAudience() {
        return audience;
    }

    /**
     * Replaces the audience even while locked, and a pending recorded audience still overrides it
     * on unlock.
     */
    public synchronized void setAudience(Audience audience) {
        this.audience = audience;
    }

    /** Records an incoming audience; it is taken over at once when not locked and apply is set. */
    public synchronized void record(Audience audience, boolean apply) {
        // While locked, apply is ignored, and each record overwrites the pending one; recording
        // null clears it, so unlocking then keeps the old audience.
        if (locked) {
            recorded = audience;
        } else if (apply) {
            this.audience = audience;
        }
    }

    /** True while locked with an audience recorded but not taken over. */
    public synchronized boolean hasChanges() {
        return locked && recorded != null;
    }

    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
        if (!locked && recorded != null) {
            audience = recorded;
            recorded = null;
        }
    }
}
