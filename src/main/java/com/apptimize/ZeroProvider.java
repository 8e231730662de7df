/*
 * Supplier that ignores its session owner and returns zero on every call.
 */
package com.apptimize;

class ZeroProvider implements Supplier<Long> {
    final SessionOwner owner;

    ZeroProvider(SessionOwner owner) {
        this.owner = owner;
    }

    @Override
    public Long get() {
        return 0L;
    }
}
