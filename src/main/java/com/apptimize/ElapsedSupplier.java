package com.apptimize;

class ElapsedSupplier implements Supplier<Long> {
    final EventTracker tracker;

    ElapsedSupplier(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override // com.apptimize.Supplier
    public Long get() {
        return ValueUtils.elapsed(this.tracker.store.read());
    }
}
