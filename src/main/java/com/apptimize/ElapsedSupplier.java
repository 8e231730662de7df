/*
 * Supplies an Adler-32 checksum over the bytes of the tracker store's current contents, computed
 * afresh on every get call.
 */
package com.apptimize;

class ElapsedSupplier implements Supplier<Long> {
    final EventTracker tracker;

    ElapsedSupplier(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Long get() {
        java.util.zip.Adler32 checksum = new java.util.zip.Adler32();
        DataUtils.update(checksum, DataUtils.toBytes(this.tracker.store.read()));
        return checksum.getValue();
    }
}
