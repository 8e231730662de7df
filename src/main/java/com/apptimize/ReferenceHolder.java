package com.apptimize;

class ReferenceHolder<T> {
    private Setting<T> primary;
    private ValueRef<T> secondary;

    private ReferenceHolder() {
    }

    ReferenceHolder(HolderAccess access) {
        this();
    }
}
