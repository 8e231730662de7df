/*
 * Computes one Adler-32 value for a LocalStore: the byte form of its data, then the byte form of a
 * snapshot of its attributes, are fed in that order into a single Adler32, and get() returns its
 * value.
 */
package com.apptimize;

import java.util.zip.Adler32;

/**
 * Computes an Adler-32 checksum over the data of a {@link LocalStore}.
 */
class AdlerChecksum implements Supplier<Long> {
    final LocalStore store;

    AdlerChecksum(LocalStore store) {
        this.store = store;
    }

    @Override
    public Long get() {
        final Adler32 checksum = new Adler32();
        final byte[] bytes = DataUtils.toBytes(store.data);
        DataUtils.update(checksum, bytes);

        final byte[] userDataAsBytes = DataUtils.toBytes(store.attributes.snapshot());
        DataUtils.update(checksum, userDataAsBytes);

        return checksum.getValue();
    }
}
