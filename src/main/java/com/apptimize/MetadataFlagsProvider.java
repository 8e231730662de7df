/*
 * Collects the metadata state flags by dispatching a MetadataFlagsTask with a holder, then returns
 * the set.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Provides the state flags for metadata
 */
class MetadataFlagsProvider extends ValueProvider<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> {
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> get() {
        // The holder starts with an empty EnumSet, so the result is an empty set, not null, if the
        // task stores nothing.
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> ref =
                new AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));
        Apptimize.core.getDispatcher().dispatch(new MetadataFlagsTask(this, ref));

        return ref.get();
    }
}
