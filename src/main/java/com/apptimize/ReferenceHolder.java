/*
 * Pairs a Setting with a StoredValue; getKey reads the StoredValue's key, so secondary must be set
 * first.
 */
package com.apptimize;

class ReferenceHolder<T> {
    Setting<T> primary;
    StoredValue<T> secondary;

    ReferenceHolder() {
    }

    ReferenceHolder(AccessMarker access) {
        this();
    }

    String getKey() {
        return secondary.getKey();
    }
}
